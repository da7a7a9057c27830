/*
 * Shows a web page for Twitter sign-in and hands the OAuth verifier back to the caller. It reads
 * the URL and message extras and loads the URL. When the page navigates to the twitter-callback
 * URI, it puts oauth_verifier and the message into the launching intent, returns that intent as
 * RESULT_OK and finishes.
 */
package com.renreto.dagdealbe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActTwitterWebActivity extends Activity {

	  private Intent mIntent;
	  private String  mMessage;

	    @Override
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.act_twitter_web);

	      mIntent = getIntent();
	      String url = (String)mIntent.getExtras().get("URL");
	      mMessage = (String)mIntent.getExtras().get("message");

	      WebView webView = (WebView) findViewById(R.id.webview);
	      webView.setWebViewClient(new WebViewClient() {
	    	  	// Detect the OAuth callback URI before it gets loaded
	          @Override
	          public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Returning true stops the WebView from loading the callback; any other URL
	            // returns false and loads normally.
	            if (url.contains("twitter-callback:///")) {
	              Uri uri = Uri.parse(url);
	              // getQueryParameter gives null if the callback carries no oauth_verifier.
	              String oauthVerifier = uri.getQueryParameter("oauth_verifier");
	              
	              // Return the oauth_verifier and the message (which needs to be sent to twitter) and close this activity
	              mIntent.putExtra("oauth_verifier", oauthVerifier);
	              mIntent.putExtra("message", mMessage);
	              setResult(RESULT_OK, mIntent);
	              finish();
		          
	              return true;
	            }
	            return false;
	          }
	      });
	      webView.loadUrl(url);
	    }}
