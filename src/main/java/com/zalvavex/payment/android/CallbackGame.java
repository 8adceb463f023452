package com.zalvavex.payment.android;

import com.zalvavex.payment.model.Order;

/**
 * What the game hears from Payelex. onInit gets 100 when the pay server's channels arrived, another
 * code when they could not be had.
 */
public abstract class CallbackGame {
	public abstract boolean onInit(int nState);

	public abstract boolean onSuccess(Order order);

	public abstract boolean onFailed(Order order);

	public abstract boolean onPending(Order order);

	public abstract boolean onCancelled();
}
