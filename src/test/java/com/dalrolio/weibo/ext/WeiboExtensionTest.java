/*
 * Exercises the Weibo functions through the AIR host, where most results are status events, which
 * events collects as "code level" strings. Before each test the static WeiboContext.accessToken is
 * cleared and init is called with an app key, so no in-memory token carries over between tests.
 * The tests cover login storing a token that outlives the in-memory one, logout removing it, and
 * the user, friends and request calls that need a login.
 */
package com.dalrolio.weibo.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import air.HaydayForAd.AirHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Weibo functions, called by name on WeiboExtension's context as the AIR host calls them. */
@RunWith(RobolectricTestRunner.class)
public class WeiboExtensionTest {
	private final AirHost host = new AirHost();

	@Before
	public void init() throws Exception {
		WeiboContext.accessToken = null;
		call("init", "['2045436852']");
	}

	private String call(String function, String args) throws Exception {
		return host.call(WeiboExtension.class.getName(), function, args);
	}

	/** The events the call dispatched, each "code level". */
	private List<String> events(String function, String args) throws Exception {
		call(function, args);
		List<String> events = new ArrayList<String>();
		for (String[] event : host.context(WeiboExtension.class.getName()).takeStatusEvents()) {
			events.add(event[0] + " " + event[1]);
		}
		return events;
	}

	@Test
	public void initGivesLoginItsAppKey() throws Exception {
		// Reinitializing with an empty key makes login fail, showing that login uses the key init
		// was given.
		call("init", "['']");
		assertEquals("[LOGIN ERROR]", events("login", "[]").toString());
	}

	@Test
	public void loginKeepsTheToken() throws Exception {
		assertEquals("[LOGIN SUCCESS]", events("login", "[]").toString());
		assertTrue(WeiboExtension.readAccessToken().isSessionValid());
	}

	@Test
	public void isLoginedReadsTheStoredToken() throws Exception {
		assertEquals("false", call("isLogined", "[]"));
		events("login", "[]");
		// After the in-memory token is cleared, isLogined still gives true, so it reads the stored
		// copy.
		WeiboContext.accessToken = null;
		assertEquals("true", call("isLogined", "[]"));
	}

	@Test
	public void logoutClearsTheStoredToken() throws Exception {
		events("login", "[]");
		assertTrue(events("logout", "[]").contains("LOGOUT SUCCESS"));
		assertFalse(WeiboExtension.readAccessToken().isSessionValid());
		assertEquals("false", call("isLogined", "[]"));
	}

	@Test
	public void getMyselfAsyncSendsTheUserOrAnError() throws Exception {
		// Before login there is no token and ME ERROR is sent; after login the level is the user's
		// JSON.
		assertEquals("[ME ERROR]", events("getMyselfAsync", "[]").toString());
		events("login", "[]");
		String me = events("getMyselfAsync", "[]").get(0);
		assertTrue(me, me.startsWith("ME {") && new JSONObject(me.substring(3)).has("screen_name"));
	}

	@Test
	public void getFriendsAsyncSendsThePageAtTheCursor() throws Exception {
		events("login", "[]");
		// With arguments 2 and 3 the page holds two users starting at friend_3, and next_cursor is
		// 3 + 2 = 5.
		String page = events("getFriendsAsync", "[2, 3]").get(0);
		JSONObject friends = new JSONObject(page.substring("FRIENDS ".length()));
		assertEquals(2, friends.getJSONArray("users").length());
		assertEquals("friend_3", friends.getJSONArray("users").getJSONObject(0).getString("screen_name"));
		assertEquals(5, friends.getInt("next_cursor"));
	}

	@Test
	public void sendRequestsReportsSuccessOrError() throws Exception {
		events("login", "[]");
		assertEquals("[REQUEST SUCCESS]", events("sendRequests", "['my farm']").toString());
		// An empty request text gives REQUEST ERROR instead of success.
		assertEquals("[REQUEST ERROR]", events("sendRequests", "['']").toString());
	}
}
