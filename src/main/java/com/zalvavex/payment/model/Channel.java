package com.zalvavex.payment.model;

import java.util.List;

/**
 * A way to pay, as the pay server lists it (or a sub SDK gives it). A null currency or gross fits
 * every purchase; gross lists the amounts the channel takes.
 */
public class Channel {
	private final String image;
	private final String title;
	private final String desc;
	private String channel = null;
	private String method = null;
	private boolean selfPay = false;
	private String currency = null;
	private List<String> gross = null;

	public Channel(String image, String title, String desc) {
		this.image = image;
		this.title = title;
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/** True when a sub SDK takes the payment itself, false for a checkout page. */
	public boolean isSelfPay() {
		return selfPay;
	}

	public void setSelfPay(boolean selfPay) {
		this.selfPay = selfPay;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public List<String> getGross() {
		return gross;
	}

	public void setGross(List<String> gross) {
		this.gross = gross;
	}
}
