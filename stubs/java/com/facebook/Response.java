// Stand-in for Facebook's SDK 3.x Response: the answer of a Request, with its error or none.
package com.facebook;

public class Response {
	private final FacebookRequestError mError;

	Response(FacebookRequestError error) {
		mError = error;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
