/*
 * Receives a Facebook post's outcome: 0 on success, 1 with an error text.
 */
package com.renreto.dagdealbe.facebook;

public interface FacebookReceiver {
	public void onFacebookResult(int result, String message);
}
