/*
 * Relays payment callbacks to ActionScript as status events on PayContext.Instance, with the event
 * code naming the outcome and, for order callbacks, a comma-joined order summary as the level.
 * Nothing is sent until PayContext.getFunctions has set Instance, and every callback returns
 * false.
 */
package com.dalrolio.pay;

import com.zalvavex.payment.android.CallbackGame;
import com.zalvavex.payment.android.Payelex;
import com.zalvavex.payment.model.Order;

public class PayCallbackListener extends CallbackGame {

	@Override
	public boolean onCancelled() {
		if(PayContext.Instance!=null)
			PayContext.Instance.dispatchStatusEventAsync("PayCancelled","");
		return false;
	}

	@Override
	public boolean onFailed(Order order) {
		if(PayContext.Instance!=null)
			PayContext.Instance.dispatchStatusEventAsync("PayFailed",this.getOrderString(order));
		return false;
	}

	@Override
	public boolean onPending(Order order) {
		if(PayContext.Instance!=null)
			PayContext.Instance.dispatchStatusEventAsync("PayPending",this.getOrderString(order));
		return false;
	}

	@Override
	public boolean onSuccess(Order order) {
		if(PayContext.Instance!=null){
			String strResult= this.getOrderString(order);
			PayContext.Instance.dispatchStatusEventAsync("PaySuccess",strResult);
		}
		return false;
	}
	
	private String getOrderString(Order order){
		// Joins orderId, productId, channel, uid and transId in that order, for example
		// 12,gold,ch1,u9,t55; fields are not escaped, so a comma inside one shifts the split.
		return new StringBuilder(String.valueOf(order.getOrderId())).append(",")
				.append(order.getProductId()).append(",")
				.append(order.getChannel()).append(",")
				.append(order.getUid()).append(",").append(order.getTransId())
				.toString();
	}

	@Override
	public boolean onInit(int nState) {
		if(PayContext.Instance!=null){
			// Any state other than Payelex.INIT_SUCCESS is reported as fail.
			if(nState==Payelex.INIT_SUCCESS)
				PayContext.Instance.dispatchStatusEventAsync("PayInit","success");
			else
				PayContext.Instance.dispatchStatusEventAsync("PayInit","fail");
		}
		return false;
	}
}
