// Stand-in for Facebook's SDK 3.x Request (Facebook's servers are not rebuilt here): it posts the
// "message" parameter to one in-memory feed of this process and logs it under the tag "Facebook".
// A session without publish_actions, or a message already on the feed, gets an error instead.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Request {
	private static final List<String> sFeed = new ArrayList<String>();

	private final Session mSession;
	private final String mGraphPath;
	private Bundle mParameters;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public Response executeAndWait() {
		if (mSession == null || !mSession.getPermissions().contains("publish_actions"))
			return new Response(new FacebookRequestError("(#200) The user hasn't authorized the application to perform this action"));
		String message = mParameters.getString("message");
		synchronized (sFeed) {
			if (sFeed.contains(message))
				return new Response(new FacebookRequestError("(#506) Duplicate status message"));
			sFeed.add(message);
		}
		Log.i("Facebook", mGraphPath + ": " + message);
		return new Response(null);
	}
}
