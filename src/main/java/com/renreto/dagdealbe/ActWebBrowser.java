/*
 * Shows a web page inside the app, with its title and URL passed in as intent extras, and a
 * progress bar until the first page finishes loading.
 */
package com.renreto.dagdealbe;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ActWebBrowser extends Activity {
	WebView mWebView;
	ProgressBar pgbLoadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initializeOrientation();

		setContentView(R.layout.act_web_browser);

		mWebView = (WebView) findViewById(R.id.webview);
		pgbLoadUrl = (ProgressBar) findViewById(R.id.pgbLoadUrl);

		// Transparent so the layout background shows through
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		// Callback returns false for every link, so links open inside this WebView instead of
		// another app.
		mWebView.setWebViewClient(new Callback());
		mWebView.getSettings().setBuiltInZoomControls(true);
		 // Retrieve data from parent activity
		Bundle extra = getIntent().getExtras();
		// set windowtitle
		setTitle(extra.getString("title"));
		
		// set setings
		mWebView.getSettings().setUseWideViewPort(true);
		// Wide viewport with overview mode zooms the page out to fit the screen width.
		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.loadUrl(extra.getString("url")); 
	}

	/**
	 * Only tablets may rotate; other devices are held in portrait.
	 */
	private void initializeOrientation() {
		// All activities have a portrait mode; tablets have landscape-mode as
		// well
		if (!DagDeal.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return (false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The bar is hidden once and never shown again, so later navigations load without it.
			pgbLoadUrl.setVisibility(View.GONE);
		}
	}
}
