// Stand-in for the Weibo Android SDK (sign-in and social service), which no registry serves. It makes
// the extension run here: no login page and no network, answers made from the token it is given.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendshipsAPI extends WeiboAPI {
	/** How many friends every stand-in user has. */
	private static final int FRIENDS = 8;

	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** The page of count friends from cursor; next_cursor is 0 after the last page. */
	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		request(listener, () -> {
			JSONArray users = new JSONArray();
			for (int i = cursor; i < Math.min(cursor + count, FRIENDS); i++) {
				users.put(user(2000000 + i, "friend_" + i));
			}
			int next = cursor + count < FRIENDS ? cursor + count : 0;
			return new JSONObject().put("users", users).put("next_cursor", next).put("total_number", FRIENDS);
		});
	}
}
