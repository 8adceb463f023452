// Stand-in for the Weibo Android SDK (sign-in and social service), which no registry serves. It makes
// the extension run here: no login page and no network, answers made from the token it is given.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
