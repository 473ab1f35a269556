/*
 * Stand-in for the Facebook SDK's error of a server call.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
