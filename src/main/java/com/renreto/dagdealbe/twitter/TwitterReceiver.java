/*
 * Receives a Twitter step's outcome: 0 on success, 1 on failure.
 */
package com.renreto.dagdealbe.twitter;

public interface TwitterReceiver {
	public void onTwitterResult(int result);
}
