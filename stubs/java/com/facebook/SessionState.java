// Stand-in for Facebook's SDK 3.x SessionState: the states that the stand-in Session goes through.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED
}
