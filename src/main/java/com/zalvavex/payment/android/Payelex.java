package com.zalvavex.payment.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalvavex.payment.android.sub.AbstractSubSDK;
import com.zalvavex.payment.android.sub.MM;
import com.zalvavex.payment.model.Channel;
import com.zalvavex.payment.model.Order;
import com.zalvavex.payment.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pay library's entry: the app's channels from the pay server, the sub SDKs added, the current
 * purchase and the checks of its order.
 */
public class Payelex {
	/** The pay server's address; the system property payelex.server sets another. */
	public static final String SERVER = "https://pay.vendor.example/payelex/";
	public static final int INIT_SUCCESS = 100;
	private static final int INIT_FAILED = 101;

	public static boolean isTest = false;
	/** 1 keeps the mall landscape, 2 portrait, any other value as the device turns. */
	public static int screenSetting = 0;
	public static String phone = null;
	public static MM mm = null;
	public static List<String> hiddenChannels = new ArrayList<String>();

	private static Activity activity = null;
	private static String appId = null;
	private static String uid = null;
	private static CallbackGame callback = null;
	private static Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
	private static final Map<String, AbstractSubSDK> subSDKs = new LinkedHashMap<String, AbstractSubSDK>();
	private static Order purchase = null;

	/**
	 * Keeps the app, then asks the pay server for its channels and hidden channel names on a
	 * background thread; onInit(100) when they arrived, onInit(101) when they could not be had.
	 */
	public static void init(Activity act, String id, CallbackGame cb) {
		activity = act;
		appId = id;
		callback = cb;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int state = INIT_SUCCESS;
				try {
					JSONObject answer = new JSONObject(get("api/mobile/channels.php?app_id=" + encode(appId)));
					JSONArray list = answer.getJSONArray("channels");
					Map<Integer, Channel> found = new HashMap<Integer, Channel>();
					for (int i = 0; i < list.length(); i++) {
						found.put(i, channel(list.getJSONObject(i)));
					}
					List<String> hidden = strings(answer.optJSONArray("hidden"));
					channels = found;
					hiddenChannels = hidden == null ? new ArrayList<String>() : hidden;
				} catch (Exception e) {
					L.d("init failed: " + e);
					state = INIT_FAILED;
				}
				callback.onInit(state);
			}
		}).start();
	}

	private static Channel channel(JSONObject j) throws Exception {
		Channel c = new Channel(j.optString("image"), j.optString("title"), j.optString("desc"));
		c.setChannel(j.getString("channel"));
		c.setMethod(j.optString("method"));
		c.setCurrency(j.isNull("currency") ? null : j.getString("currency"));
		c.setGross(strings(j.optJSONArray("gross")));
		return c;
	}

	/** The array's strings; null for no array. */
	private static List<String> strings(JSONArray array) throws Exception {
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/** Adds a sub SDK by its channel name; only "MM" is known. */
	public static void add(String name) {
		if ("MM".equals(name)) {
			mm = MM.getInstance();
			mm.setContext(activity);
			mm.setCallback(callback);
			subSDKs.put(name, mm);
		}
	}

	public static Map<String, AbstractSubSDK> getSubSDK() {
		return subSDKs;
	}

	/**
	 * Makes this the current purchase, gives it to every sub SDK and opens the pay mall for it.
	 */
	public static void beginPay(Activity act, int vamount, String description, String gross, String currency,
			String productId) {
		for (AbstractSubSDK sdk : subSDKs.values()) {
			sdk.setVamount(vamount);
			sdk.setDescription(description);
			sdk.setGross(gross);
			sdk.setCurrency(currency);
			sdk.setProductId(productId);
		}
		Order o = new Order();
		o.setAppId(appId);
		o.setUid(uid);
		o.setAmount(vamount);
		o.setDescription(description);
		o.setGross(new BigDecimal(gross));
		o.setCurrency(currency);
		o.setProductId(productId);
		o.setTimestamp(System.currentTimeMillis());
		purchase = o;

		Intent intent = new Intent(act, PayelexMobileMall.class);
		intent.putExtra("vamount", vamount);
		intent.putExtra("description", description);
		intent.putExtra("gross", gross);
		intent.putExtra("currency", currency);
		intent.putExtra("productId", productId);
		act.startActivity(intent);
	}

	/**
	 * On a background thread, up to times tries, each after delay ms, asks the pay server for the
	 * current purchase's order: paid gives onSuccess, failed onFailed, and still unpaid after the
	 * last try onPending.
	 */
	public static void beginCheck(final int times, final long delay) {
		final Order asked = purchase;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Order order = asked;
				for (int i = 0; i < times; i++) {
					try {
						Thread.sleep(delay);
						Order answer = Order.getByJsonStr(get("api/mobile/check.php?app_id=" + encode(appId)
								+ "&uid=" + encode(uid) + "&product_id=" + encode(asked.getProductId())));
						if (answer != null) {
							order = answer;
						}
					} catch (Exception e) {
						L.d("check failed: " + e);
					}
					if (order.getStatus() == Order.Status.PAID) {
						callback.onSuccess(order);
						return;
					}
					if (order.getStatus() == Order.Status.FAILED) {
						callback.onFailed(order);
						return;
					}
				}
				callback.onPending(order);
			}
		}).start();
	}

	private static String get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("payelex.server", SERVER) + path)
				.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("pay server answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	public static Map<Integer, Channel> getChannels() {
		return channels;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getUid() {
		return uid;
	}

	public static void setUid(String id) {
		uid = id;
	}

	/** The line number that the telephony service gives, where it gives one. */
	public static void setPhone(Activity act) {
		try {
			phone = ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
			L.d("no phone number: " + e);
		}
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
