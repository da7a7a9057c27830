// Stand-in for Facebook's SDK 3.x SessionDefaultAudience: the audience that the app asks for.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
