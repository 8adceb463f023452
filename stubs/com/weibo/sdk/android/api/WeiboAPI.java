// Stand-in for the Weibo Android SDK (sign-in and social service), which no registry serves. It makes
// the extension run here: no login page and no network, answers made from the token it is given.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WeiboAPI {
	protected final Oauth2AccessToken token;

	public WeiboAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** The stand-in's user id for the token. */
	protected long uid() {
		return 1000000 + (token.getToken().hashCode() & 0x7fffffff) % 1000000;
	}

	protected static JSONObject user(long id, String name) throws JSONException {
		return new JSONObject().put("id", id).put("screen_name", name);
	}

	protected interface Answer {
		JSONObject make() throws JSONException, WeiboException;
	}

	/** Answers through the listener; without a valid token, onError. */
	protected void request(RequestListener listener, Answer answer) {
		try {
			if (token == null || !token.isSessionValid()) {
				throw new WeiboException("invalid access token");
			}
			listener.onComplete(answer.make().toString());
		} catch (WeiboException e) {
			listener.onError(e);
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
