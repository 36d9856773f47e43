/*
 * Tests what MainActivity does through its WebView after an online launch: navigation, finished
 * pages, link routing, load errors, the back key, sharing, file upload and reload on resume. Each
 * test calls the WebViewClient, WebChromeClient and JavaScript interfaces directly. It then reads
 * the outcome from Robolectric shadows: the last loaded URL, started intents, toasts and
 * invocation counts. Some tests call goOffline partway through to reach the offline branches.
 */
package com.example.chastnikm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The jobs on the page, through the clients and JavaScript interfaces that MainActivity sets on its WebView. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own freshly launched
     * activity. The shadow and client below come from that activity's WebView, so this field must
     * come first.
     */
    private final MainActivity activity = AppLauncher.start(null);
    private final ShadowWebView webView = shadowOf(activity.webView);
    private final WebViewClient client = webView.getWebViewClient();

    /**
     * Runs everything posted to the main looper, for calls that post their work instead of doing
     * it at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bottomNavigationLoadsEachPage() {
        // items and pages are parallel arrays, with items[i] expected to load pages[i]. Home comes
        // last, so the loop also covers returning to the page the launch started on.
        int[] items = {R.id.navigation_news, R.id.navigation_obitems, R.id.navigation_bus,
                R.id.navigation_weather, R.id.navigation_home};
        String[] pages = {"https://portal.example/groups/feed/", "https://portal.example/obitem/obitem_list/",
                "https://portal.example/transport/bus/", "https://portal.example/weather/weather/",
                "https://portal.example"};
        for (int i = 0; i < items.length; i++) {
            activity.bottomNavigationView.setSelectedItemId(items[i]);
            assertEquals(pages[i], webView.getLastLoadedUrl());
            // Each selection shows the progress dialog again while its page loads.
            assertTrue(activity.progressDialog.isShowing());
        }
        // Offline, choosing an item loads the home page instead of its own and shows the
        // no-internet toast.
        AppLauncher.goOffline();
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_bus);
        assertEquals("https://portal.example", webView.getLastLoadedUrl());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Нет интернета"));
    }

    @Test
    public void finishedPageDismissesProgressAndChecksItsItem() {
        // loadProgress opens the progress dialog first, so the test can see onPageFinished close
        // it. The field ends up null, not just hidden.
        activity.loadProgress();
        activity.webView.loadUrl("https://portal.example/transport/bus/");
        client.onPageFinished(activity.webView, "https://portal.example/transport/bus/");
        assertNull(activity.progressDialog);
        // The test expects the menu's fourth item to belong to the bus page that just finished.
        assertTrue(activity.bottomNavigationView.getMenu().getItem(3).isChecked());
    }

    @Test
    public void linksAreRouted() {
        // Returning true means the client handled the link itself. A mail link goes to another app
        // as ACTION_VIEW, and noUpdate becomes 1 so that coming back does not reload the page, as
        // resumeReloadsOnlyWhenItShould shows.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "mailto:info@portal.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@portal.example", mail.getDataString());
        assertEquals(1, activity.noUpdate);

        // The portal's own host and its mobile subdomain return false, so the WebView loads them
        // itself.
        for (String own : new String[] {"https://portal.example/obitem/1/", "http://m.portal.example/"}) {
            assertFalse(own, client.shouldOverrideUrlLoading(activity.webView, own));
        }
        // Other hosts are sent to an external app. So are a name that only ends like the portal's
        // and portal subdomains other than the mobile one.
        for (String outside : new String[] {"https://elsewhere.example/", "https://evilportal.example/",
                "https://desktop.portal.example/", "https://cabinet.portal.example/", "https://market.portal.example/a"}) {
            // Resetting noUpdate each round proves that this link, not an earlier one, set it.
            activity.noUpdate = 0;
            assertTrue(outside, client.shouldOverrideUrlLoading(activity.webView, outside));
            assertEquals(outside, shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals(1, activity.noUpdate);
        }

        // a link that no app opens keeps the page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no app resolves throws
        // ActivityNotFoundException. The client still returns true but leaves noUpdate at 0.
        for (String unopened : new String[] {"viber://chat?number=1", "mailto:info@portal.example"}) {
            activity.noUpdate = 0;
            assertTrue(unopened, client.shouldOverrideUrlLoading(activity.webView, unopened));
            assertEquals(0, activity.noUpdate);
        }

        // Offline, an outside link starts nothing and shows an English toast instead.
        AppLauncher.goOffline();
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://elsewhere.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorShowsNopageOnlyOverALocalPage() {
        // The request and error are null here. Over the loaded home page the error leaves the URL
        // unchanged.
        client.onReceivedError(activity.webView, null, null);
        assertEquals("https://portal.example", webView.getLastLoadedUrl());
        // Over a local asset page, the same error loads the nopage asset.
        activity.webView.loadUrl("file:///android_asset/no_internet.html");
        client.onReceivedError(activity.webView, null, null);
        assertEquals("file:///android_asset/nopage.html", webView.getLastLoadedUrl());
        // the first load fails before any page is committed
        WebView fresh = new WebView(activity);
        client.onReceivedError(fresh, null, null);
        assertEquals("file:///android_asset/nopage.html", shadowOf(fresh).getLastLoadedUrl());
    }

    private void pressBack() {
        // A press is a down event followed by an up. Sending both keeps the test valid whichever
        // of the two the activity handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackInThePageThenLeaves() {
        for (String page : new String[] {"https://portal.example", "https://portal.example/groups/feed/",
                "https://portal.example/weather/weather/"}) {
            // Three pages give two steps back. The key press takes one and the page's JavaScript
            // goBack takes the second. The third press finds nothing to go back to, so the
            // activity finishes.
            webView.pushEntryToHistory(page);
        }
        pressBack();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        ((JsInterface) webView.getJavascriptInterface("Android")).goBack();
        // The count is read only after idling, because the interface's goBack reaches the WebView
        // through the main looper.
        idle();
        assertEquals(2, webView.getGoBackInvocations());

        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOpensTheChooser() {
        ((MainActivity.JavaScriptShareInterface) webView.getJavascriptInterface("AndroidShareHandler"))
                .share("Новость дня", "Частник", "https://portal.example/news/1");
        // share wraps a plain-text ACTION_SEND in a chooser. The text is the first argument and
        // the URL joined by a newline, and the second argument becomes the subject. noUpdate is
        // set, so returning from the chooser keeps the page.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Поделиться", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Частник", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Новость дня\nhttps://portal.example/news/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, activity.noUpdate);
    }

    @Test
    public void fileUploadHandsThePickBackToThePage() {
        // Two callbacks record what the page gets back. Opening a second chooser while one is
        // pending answers the first with null, so that request is not left waiting; the second
        // callback gets the later pick.
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        webView.getWebChromeClient().onShowFileChooser(activity.webView, first::add, null);
        webView.getWebChromeClient().onShowFileChooser(activity.webView, second::add, null);
        assertEquals(1, first.size());
        assertNull(first.get(0));

        // The chooser is started for a result. Its inner intent asks for openable content of any
        // type and allows several files.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", content.getType());
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // A single pick arrives as the result's data and is passed on as a one-element array.
        Uri picked = Uri.parse("content://media/external/images/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, second.get(0));

        // A cancelled pick with no data answers with null. The WebView needs an answer before the
        // page can open a chooser again.
        webView.getWebChromeClient().onShowFileChooser(activity.webView, second::add, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(second.get(1));
    }

    @Test
    public void fileUploadOffersTheCameraAndReturnsItsPhoto() {
        // Registering a handler for ACTION_IMAGE_CAPTURE makes the package manager report a camera
        // app, so the chooser gets a camera intent as its first extra option. The public Pictures
        // folder is made in advance for the photo file.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        List<Uri[]> results = new ArrayList<>();
        webView.getWebChromeClient().onShowFileChooser(activity.webView, results::add, null);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An OK result with no data is read as the photo just taken. The callback gets a file URI
        // for the path handed to the camera as EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("file:" + output.getPath(), results.get(0)[0].toString());
    }

    @Test
    public void resumeReloadsOnlyWhenItShould() {
        // Launch already reloaded once, since setup runs onResume. noUpdate 1 then skips one
        // reload and is cleared to 0, so the next resume reloads: counts 1, 1, 2.
        assertEquals(1, webView.getReloadInvocations());
        activity.noUpdate = 1;
        activity.onResume();
        assertEquals(1, webView.getReloadInvocations());
        assertEquals(0, activity.noUpdate);
        activity.onResume();
        assertEquals(2, webView.getReloadInvocations());

        // Offline with noUpdate set there is no reload, and the flag is still cleared.
        AppLauncher.goOffline();
        activity.noUpdate = 1;
        activity.onResume();
        assertEquals(2, webView.getReloadInvocations());
        assertEquals(0, activity.noUpdate);

        AppLauncher.goOffline();
        // A launch straight onto the cabinet page while offline makes no reload at all.
        MainActivity cabinet = AppLauncher.start("https://portal.example/cabinet/");
        assertEquals(0, shadowOf(cabinet.webView).getReloadInvocations());
    }
}
