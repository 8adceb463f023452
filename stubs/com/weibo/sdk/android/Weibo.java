// Stand-in for the Weibo Android SDK (sign-in and social service), which no registry serves. It makes
// the extension run here: no login page and no network, answers made from the token it is given.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {
	private static Weibo instance = null;
	private String appKey;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		return instance;
	}

	/** No login page: answers at once with a token for the app key, valid one day. */
	public void authorize(Context context, WeiboAuthListener listener) {
		if (appKey == null || appKey.isEmpty()) {
			listener.onWeiboException(new WeiboException("no app key"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", "stand-in." + appKey);
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
