// Stand-in for Facebook's SDK 3.x HttpMethod: the method that the app posts with.
package com.facebook;

public enum HttpMethod {
	POST
}
