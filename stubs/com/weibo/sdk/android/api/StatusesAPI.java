// Stand-in for the Weibo Android SDK (sign-in and social service), which no registry serves. It makes
// the extension run here: no login page and no network, answers made from the token it is given.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** Posts a status; an empty text is refused. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		request(listener, () -> {
			if (content == null || content.isEmpty()) {
				throw new WeiboException("content is empty");
			}
			return new JSONObject().put("id", System.currentTimeMillis()).put("text", content)
					.put("user", user(uid(), "farmer_" + uid()));
		});
	}
}
