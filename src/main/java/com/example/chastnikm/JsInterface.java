/*
 * Lets page JavaScript step the activity's WebView back one page.
 */
package com.example.chastnikm;

import android.webkit.JavascriptInterface;

public class JsInterface { 

	MainActivity activity;

	public JsInterface(MainActivity activity) {
		this.activity = activity; 
	}

    @JavascriptInterface
    public void goBack(){
        // JavaScript bridge calls arrive off the UI thread, so the WebView call is posted to it.
        activity.webView.post(new Runnable() {
            @Override
            public void run() {
                activity.webView.goBack();
            }
        });
    }

}
