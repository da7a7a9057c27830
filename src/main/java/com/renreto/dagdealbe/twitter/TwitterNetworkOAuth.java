/*
 * Starts Twitter sign-in for posting a message. In the background it creates a Twitter client,
 * fetches a request token for the callback URL and opens ActTwitterWebActivity with the
 * authentication URL and the message. The client and request token are stored on the application
 * object before that screen opens, since the later exchange for an access token needs both. Only
 * failure reaches the receiver, as result 1; on success the flow continues through the started
 * activity's result under request code 10.
 */
package com.renreto.dagdealbe.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.renreto.dagdealbe.ActTwitterWebActivity;
import com.renreto.dagdealbe.DagDeal;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class TwitterNetworkOAuth extends AsyncTask<Void,Void,Integer> {
	
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	Activity mContext;
	String mMessage;
	TwitterReceiver mReceiver;
		
	public TwitterNetworkOAuth(Activity context, String message, TwitterReceiver receiver) {
		super();
		
		mContext = context;
		mMessage = message;
		mReceiver = receiver;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {

		Twitter twitter = new TwitterFactory().getInstance();
		((DagDeal)mContext.getApplicationContext()).setTwitter(twitter);
		
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		String callbackURL = "twitter-callback:///";
		
		try {
			RequestToken requestToken = twitter.getOAuthRequestToken(callbackURL);
	
			((DagDeal)mContext.getApplicationContext()).setRequestToken(requestToken);
			
		    Intent i = new Intent(mContext.getApplicationContext(), ActTwitterWebActivity.class);	    
			i.putExtra("URL", requestToken.getAuthenticationURL());
            i.putExtra("message", mMessage);
			mContext.startActivityForResult(i, 10);
		    return 0;
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(result == 1) {
			mReceiver.onTwitterResult(result);
		}
	}
}
