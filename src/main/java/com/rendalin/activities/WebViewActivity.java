/*
 * A full-screen web view that loads the URL from the intent extra, both when the screen is created
 * and when a later intent reaches the running screen.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of a URL push; the URL is the "gcm_u" extra. Links open in the same view.
 */
public class WebViewActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("gcm_u"));
	}

	// The push opens this screen with FLAG_ACTIVITY_SINGLE_TOP, so a new URL may come here.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the page with the new intent's URL; getIntent() still returns the first intent,
		// since setIntent is not called.
		webView.loadUrl(intent.getStringExtra("gcm_u"));
	}
}
