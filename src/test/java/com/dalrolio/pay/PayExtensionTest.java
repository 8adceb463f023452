/*
 * Drives the pay functions through the AIR host against a local pay server started for each test
 * from a channels file, pointing the extension at it through the payelex.server system property.
 * Setup initializes the pay SDK, waits for its PayInit success event, then binds an MM code to
 * gem_pack. Helpers start the mall Activity that beginPay launches, read and click its channel
 * list, and reach the checkout WebView and its JavaScript bridge. Outcomes arrive as status
 * events, which awaitEvent polls for while running the main looper.
 */
package com.dalrolio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.HaydayForAd.AirHost;
import air.HaydayForAd.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zalvavex.payment.android.Payelex;
import com.zalvavex.payment.android.PayelexMobileMall;
import com.zalvavex.payment.android.sub.MM;
import com.zalvavex.payment.model.Channel;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;

/** The pay functions as the AIR host calls them, and the pay mall as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class PayExtensionTest {
	/**
	 * User id u1, 60, a title, price 6.00 in CNY and product gem_pack, the product bound to MM in
	 * setup.
	 */
	private static final String PURCHASE = "['u1', 60, '60 gems', '6.00', 'CNY', 'gem_pack']";
	private final AirHost host = new AirHost();
	private HttpServer server;
	/**
	 * Kept so a test can drive the mall's lifecycle after mall has built it.
	 */
	private ActivityController<PayelexMobileMall> front;

	@Before
	public void startServerAndInit() throws Exception {
		// Port 0 lets the system pick a free port, which useServer reads back from the server's
		// address.
		server = PayServer.start(0, "example/channels.json");
		useServer(server);
		call("initElexPay", "['8001']");
		assertEquals("PayInit success", awaitEvent());
		// The last two arrays pair MM code 30000802 with product gem_pack; only that product later
		// shows the MM channel.
		call("initMM", "['300008', 'KEY', ['30000802'], ['gem_pack']]");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void useServer(HttpServer server) {
		System.setProperty("payelex.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/payelex/");
	}

	private String call(String function, String args) throws Exception {
		return host.call(PayExtension.class.getName(), function, args);
	}

	/** The next status event, "code level", once the background work has sent it. */
	private String awaitEvent() throws Exception {
		// Up to 500 polls 20 ms apart, about ten seconds, idling the main looper each time so
		// posted callbacks run; only the first event taken is returned and any others in that
		// batch are dropped.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<String[]> events = host.context(PayExtension.class.getName()).takeStatusEvents();
			if (!events.isEmpty()) {
				return events.get(0)[0] + " " + events.get(0)[1];
			}
			Thread.sleep(20);
		}
		return "no event";
	}

	/** beginPay, then the mall that it started. */
	private Activity mall(String purchase) throws Exception {
		assertEquals("\"success\"", call("beginPay", purchase));
		// The mall is built from the very Intent beginPay started, so it receives whatever
		// beginPay put into it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		front = Robolectric.buildActivity(PayelexMobileMall.class, started).setup();
		return front.get();
	}

	private static List<String> titles(Activity mall) {
		ListView list = (ListView) mall.findViewById(R.id.elex_pay_listview);
		List<String> titles = new ArrayList<String>();
		// Footer rows are not channels, so they are left out of the count before each item is cast
		// to Channel.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((Channel) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	private static void pick(Activity mall, String title) {
		ListView list = (ListView) mall.findViewById(R.id.elex_pay_listview);
		list.performItemClick(null, titles(mall).indexOf(title), 0);
	}

	/** Picks a web channel; the checkout page. */
	private WebView checkoutPage() throws Exception {
		Activity mall = mall(PURCHASE);
		pick(mall, "Alipay");
		ViewGroup content = (ViewGroup) mall.findViewById(android.R.id.content);
		// The checkout WebView is found as the first child of the content view's first child, so
		// this depends on the layout the mall sets after a web channel is picked.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** The checkout page, after calling its bridge as the page does. */
	private WebView checkout(String bridgeArg) throws Exception {
		WebView page = checkoutPage();
		// The page reaches Java through an object registered under "android"; its call method must
		// carry @JavascriptInterface for a real WebView to expose it, and setAccessible lets
		// reflection invoke it even if its class is not public.
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		Method method = bridge.getClass().getMethod("call", String.class);
		assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
		method.setAccessible(true);
		method.invoke(bridge, bridgeArg);
		return page;
	}

	@Test
	public void initElexPayFailsWithoutThePayServer() throws Exception {
		// Opening, then closing a socket on port 0 gives a port with nothing listening, so the
		// request to the pay server fails and init reports fail.
		ServerSocket free = new ServerSocket(0);
		free.close();
		System.setProperty("payelex.server", "http://127.0.0.1:" + free.getLocalPort() + "/payelex/");
		call("initElexPay", "['8001']");
		assertEquals("PayInit fail", awaitEvent());
	}

	@Test
	public void initMMShowsMMOnlyForABoundProduct() throws Exception {
		assertTrue(titles(mall(PURCHASE)).contains("移动话费支付"));
		// wheat_pack was not bound in initMM, so only the two web channels are listed.
		assertEquals("[Alipay, Bank card]", titles(mall("['u1', 60, 'wheat', '6.00', 'CNY', 'wheat_pack']")).toString());
	}

	@Test
	public void setUserIdGivesPayelexTheUid() throws Exception {
		call("setUserId", "['u42']");
		assertEquals("u42", Payelex.getUid());
	}

	@Test
	public void beginPayListsTheChannelsThatFit() throws Exception {
		assertEquals("[Alipay, Bank card, 移动话费支付]", titles(mall(PURCHASE)).toString());
		// The second purchase differs in count, price and product, and only Bank card is listed
		// for it.
		assertEquals("[Bank card]", titles(mall("['u1', 70, '70 gems', '7.00', 'CNY', 'big_pack']")).toString());
	}

	@Test
	public void pickingMMUnpaidCancelsAndClosesTheMall() throws Exception {
		Activity mall = mall(PURCHASE);
		pick(mall, "移动话费支付");
		// With the default MM.purchase the order stays unpaid, so picking MM reports PayCancelled
		// with an empty level and finishes the mall.
		assertEquals("PayCancelled ", awaitEvent());
		assertTrue(mall.isFinishing());
	}

	@Test
	public void pickingMMPaidReportsTheOrder() throws Exception {
		Purchase unpaid = MM.purchase;
		// A purchase whose billingCode is 102 ends this test's MM pay as paid; the finally
		// restores the shared static for later tests.
		MM.purchase = new Purchase() {
			@Override
			protected int billingCode() {
				return 102;
			}
		};
		try {
			pick(mall(PURCHASE), "移动话费支付");
			String[] order = awaitEvent().split(",");
			// The level has five comma-separated fields; the order id starts with MMO, and the
			// last field is MM plus the rest of it, so order MMO123 ends in MM123.
			assertEquals("PaySuccess MMO", order[0].substring(0, 14));
			assertEquals("gem_pack,MM,u1,MM" + order[0].substring(14), String.join(",", order[1], order[2], order[3], order[4]));
		} finally {
			MM.purchase = unpaid;
		}
	}

	@Test
	public void webChannelPostsThePurchaseAndReportsAnUnpaidOrderPending() throws Exception {
		WebView page = checkout("callback");
		// The page receives an HTML form that posts to an https address, with JSON fields app_id
		// from initElexPay, uid, product id, channel, amount and currency.
		String form = shadowOf(page).getLastLoadData().data;
		assertTrue(form, form.contains("post('https://"));
		assertTrue(form, form.contains("\"app_id\":\"8001\",\"uid\":\"u1\",\"product_id\":\"gem_pack\",\"channel\":\"alipay\""));
		assertTrue(form, form.contains("\"amount\":\"6.00\",\"currency\":\"CNY\""));
		// The local pay server leaves the order unpaid, so the event is PayPending with a numeric
		// order id, null in the third field and a T-prefixed last field.
		assertTrue(awaitEvent().matches("PayPending \\d+,gem_pack,null,u1,T\\d+"));
	}

	@Test
	public void webChannelReportsAPaidOrderSuccess() throws Exception {
		HttpServer paid = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A second local server answers the check path with order 9 marked PAID, so the event
		// becomes PaySuccess carrying that order's fields.
		paid.createContext("/payelex/api/mobile/check.php", exchange -> {
			byte[] order = "{\"orderId\":\"9\",\"productId\":\"gem_pack\",\"uid\":\"u1\",\"status\":\"PAID\"}".getBytes();
			exchange.sendResponseHeaders(200, order.length);
			exchange.getResponseBody().write(order);
			exchange.close();
		});
		paid.start();
		try {
			useServer(paid);
			checkout("callback");
			assertEquals("PaySuccess 9,gem_pack,null,u1,null", awaitEvent());
		} finally {
			paid.stop(0);
		}
	}

	@Test
	public void checkoutPageOutlivesASwitchAwayAndIsReleasedAtDestroy() throws Exception {
		WebView page = checkoutPage();
		// A round trip through pause, stop, restart and resume must leave the page alive; only
		// destroy releases it.
		front.pause().stop().restart().resume();
		assertFalse(shadowOf(page).wasDestroyCalled());
		front.pause().stop().destroy();
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	@Test
	public void pageBackClosesTheMall() throws Exception {
		WebView page = checkout("back");
		// Idling the main looper lets whatever the bridge posted there run before the mall is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((Activity) page.getContext()).isFinishing());
	}
}
