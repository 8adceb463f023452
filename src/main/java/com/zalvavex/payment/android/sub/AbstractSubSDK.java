/*
 * Base class for channels that pay through their own SDK. It keeps the order details as string
 * attributes, set through the setters and read by subclasses in order(). The abstract methods are
 * what the payment screen uses to decide whether to list a channel and to launch it.
 */
package com.zalvavex.payment.android.sub;

import android.app.Activity;

import com.zalvavex.payment.model.Channel;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSubSDK {
	
	public static final String CURRENCY = "currency";
	public static final String DESCRIPTION = "description";
	public static final String GROSS = "gross";
	public static final String PRODUCTID = "productId";
	public static final String VAMOUNT = "vamount";
	
	/**
	 * Recreated on demand by setAttribute and getAttribute if it is ever null.
	 */
	private Map<String, String> attributes = null;
	
	public AbstractSubSDK() {
		attributes = new HashMap<String, String>();
	}
	
	public void setAttribute(final String key, final String value) {
		if (attributes == null) {
			attributes = new HashMap<String, String>();
		}
		attributes.put(key, value);
	}
	
	/**
	 * Returns null for an absent key, and also when the map had to be recreated empty.
	 */
	public String getAttribute(final String key) {
		String value = null;
		if (attributes == null) {
			attributes = new HashMap<String, String>();
		} else if (attributes.containsKey(key)) {
			value = attributes.get(key);
		}
		return value;
	}
	
	public boolean hasAttribute(final String key) {
		return (attributes != null && attributes.containsKey(key));
	}
	
	public void setVamount(int vamount) {
		// Each setter stores "" + value, so a null argument becomes the string "null" and
		// hasAttribute then reports the key as present.
		setAttribute(VAMOUNT, "" + vamount);
	}
	
	public void setGross(String gross) {
		setAttribute(GROSS, "" + gross);
	}
	
	public void setCurrency(String currency) {
		setAttribute(CURRENCY, "" + currency);
	}
	
	public void setDescription(String description) {
		setAttribute(DESCRIPTION, "" + description);
	}
	
	public void setProductId(String productid) {
		setAttribute(PRODUCTID, "" + productid);
	}
	
	public abstract void order(Activity activity);
	public abstract Channel getChannel();
	public abstract boolean needShow();
	public abstract boolean isInit();
	
}
