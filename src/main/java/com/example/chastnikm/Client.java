package com.example.chastnikm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class Client extends WebViewClient {

	MainActivity activity;

	public Client(MainActivity activity) {
		this.activity = activity;
	}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(!DetectConnection.checkInternetConnection(activity)) {
			Toast.makeText(activity.getApplicationContext(), "No Internet!",
			Toast.LENGTH_SHORT).show();     
		} else {
			// Mail and phone links go to the system handler; noUpdate is set to 1 so the activity
			// knows the page left on purpose.
			if (url.contains("mailto:") || url.contains("tel:")) {
				try {
					view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					activity.noUpdate = 1;
				} catch (ActivityNotFoundException exception) {
					exception.printStackTrace();
				}
				return true;
			} else if (isInternalUrl(url)) {
				// Returning false lets the WebView load internal pages itself.
				return false;
			} else {
				if (Uri.parse(url) != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						activity.startActivity(intent);
						activity.noUpdate = 1;
					} catch (ActivityNotFoundException exception) {
						// No app opens this link: the WebView keeps its page.
						exception.printStackTrace();
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		}
    // Reached only when offline: the load is swallowed so the WebView keeps its current page.
    return true;
    }

	private static boolean isInternalUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.ROOT);
		if (!scheme.equals("http") && !scheme.equals("https")) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		// Internal means an http or https host at or under portal.example, excluding the
		// desktop, cabinet and market subdomains, which open outside the app.
		return isHostOf(host, "portal.example")
				&& !isHostOf(host, "desktop.portal.example")
				&& !isHostOf(host, "cabinet.portal.example")
				&& !isHostOf(host, "market.portal.example");
	}

	private static boolean isHostOf(String host, String domain) {
		// Matching on a leading dot keeps a host like evilportal.example from passing as a
		// subdomain.
		return host.equals(domain) || host.endsWith("." + domain);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.loadProgress();
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// The offline page is shown only when no page is committed yet or the current page is a
		// local file.
		if (view.getUrl() == null || Uri.parse(view.getUrl()).getScheme().contains("file")) {
			view.loadUrl("file:///android_asset/nopage.html");
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			// The dialog is nulled after dismissal so a later finish does not dismiss it twice.
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
				}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		// Обновление состояния кнопок навигации
        activity.updateNavigationBarState();
	}
}
