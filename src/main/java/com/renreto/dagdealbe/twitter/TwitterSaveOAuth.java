/*
 * Completes Twitter sign-in and posts the message in the background. The request token and
 * verifier are exchanged for an access token, and its token and secret are saved through the
 * application object before the status update. Any exception in either step yields 1, otherwise 0,
 * and the receiver gets the result on the UI thread.
 */
package com.renreto.dagdealbe.twitter;

import android.app.Activity;
import android.os.AsyncTask;

import com.renreto.dagdealbe.DagDeal;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterSaveOAuth extends AsyncTask<Void,Void,Integer> {
	
	Activity mContext;
	Twitter mTwitter;
	RequestToken mRequestToken;
	String mVerifier;
	String mMessage;
	TwitterReceiver mReceiver;
		
	public TwitterSaveOAuth(Activity context, String message, String verifier, Twitter twitter, RequestToken receivedToken, TwitterReceiver receiver) {
		super();
		
		mContext = context;
		mMessage = message;
		mVerifier = verifier;
		mRequestToken = receivedToken;
		mTwitter = twitter;
		mReceiver = receiver;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// Save Access Token
		    AccessToken at = mTwitter.getOAuthAccessToken(mRequestToken, mVerifier);
		    String token = at.getToken();
		    String secret = at.getTokenSecret();
		    ((DagDeal)mContext.getApplicationContext()).saveTwitterToken(mContext, token, secret);
		    
		    // Send the message
		    mTwitter.updateStatus(mMessage);
		} catch(Exception e) {
			e.printStackTrace();
			// A failed post still leaves the saved token, since saving comes first.
			return 1;
		}
		return 0;	
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		mReceiver.onTwitterResult(result);	
	}
}
