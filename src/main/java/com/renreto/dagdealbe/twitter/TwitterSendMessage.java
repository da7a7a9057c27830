/*
 * Posts a message with an already signed-in Twitter client in the background. It reports 0 on
 * success or 1 on a TwitterException to the receiver on the UI thread.
 */
package com.renreto.dagdealbe.twitter;

import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterSendMessage extends AsyncTask<Void,Void,Integer> {
	
	Twitter mTwitter;
	String mMessage;
	TwitterReceiver mReceiver;
		
	public TwitterSendMessage(Twitter twitter, String message, TwitterReceiver receiver) {
		super();
		
		mTwitter = twitter;
		mMessage = message;
		mReceiver = receiver;
	}
	
	@Override
	protected Integer doInBackground(Void... voids) {
		try {
			mTwitter.updateStatus(mMessage);
		} catch (TwitterException e) {
			e.printStackTrace();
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
