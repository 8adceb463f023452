/*
 * Holds one purchase and converts it to and from a flat JSON object. toJsonStr writes each field
 * under its own name, with gross as plain decimal text and status as its enum name. getByJsonStr
 * reads them back, turning absent or JSON-null text into Java null and any parse failure into a
 * null result. Payelex builds one order per beginPay and reads the server's check answers through
 * getByJsonStr.
 */
package com.zalvavex.payment.model;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase. Its JSON form, which the pay server also answers in, has one key a field.
 */
public class Order {
	public enum Status {
		/**
		 * ORDER_CREATED is both the starting status and the fallback when an answer has no status
		 * key.
		 */
		ORDER_CREATED, UNPAID, PAID, FAILED
	}

	private int amount = 0;
	private String appId = null;
	private String channel = null;
	private String currency = null;
	private String description = null;
	private BigDecimal gross = null;
	private long lastUpdate = 0;
	private String orderId = null;
	private String productId = null;
	/**
	 * Payelex's check loop stops early only on PAID or FAILED, so this default keeps it polling.
	 */
	private Status status = Status.ORDER_CREATED;
	private long timestamp = 0;
	private String transId = null;
	private String uid = null;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGross(BigDecimal gross) {
		this.gross = gross;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toJsonStr() {
		try {
			// toPlainString writes gross without exponent form, for example 10 rather than 1E+1. A
			// null field put here leaves its key out, and getByJsonStr's isNull check reads that
			// back as null.
			return new JSONObject().put("amount", amount).put("appId", appId).put("channel", channel)
					.put("currency", currency).put("description", description)
					.put("gross", gross == null ? null : gross.toPlainString()).put("lastUpdate", lastUpdate)
					.put("orderId", orderId).put("productId", productId).put("status", status.name())
					.put("timestamp", timestamp).put("transId", transId).put("uid", uid).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** The order in that JSON form; null when the text isn't one. */
	public static Order getByJsonStr(String json) {
		try {
			JSONObject j = new JSONObject(json);
			Order o = new Order();
			// Missing numbers read as 0, the same as the field defaults.
			o.amount = j.optInt("amount");
			o.appId = text(j, "appId");
			o.channel = text(j, "channel");
			o.currency = text(j, "currency");
			o.description = text(j, "description");
			// Gross must parse as a BigDecimal; text like "abc" throws, and the whole order comes
			// back null.
			o.gross = j.has("gross") ? new BigDecimal(j.getString("gross")) : null;
			o.lastUpdate = j.optLong("lastUpdate");
			o.orderId = text(j, "orderId");
			o.productId = text(j, "productId");
			// An unknown status name makes valueOf throw, so for example "REFUNDED" gives a null
			// order rather than one with a default status.
			o.status = Status.valueOf(j.optString("status", Status.ORDER_CREATED.name()));
			o.timestamp = j.optLong("timestamp");
			o.transId = text(j, "transId");
			o.uid = text(j, "uid");
			return o;
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(JSONObject j, String key) {
		// isNull is true for both a missing key and JSON null, so both give Java null; any other
		// value comes back as its string form, for example 5 becomes "5".
		return j.isNull(key) ? null : j.optString(key);
	}
}
