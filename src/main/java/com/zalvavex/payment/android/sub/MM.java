/*
 * Self-pay channel built on the mm.purchasesdk Purchase API, reached as a lazily created singleton
 * with static shared state. setContext must come before init, because init passes the context to
 * purchase.init, and saveOrder and getOrder also read it. order() starts the purchase and saves an
 * Order as JSON in SharedPreferences under "MM" plus the trade id. onBillingFinish closes the
 * activity, reloads that order by the returned TradeID, and reports success or cancellation to the
 * game callback. If init reports ERROR_CODE_UNSUPPORT, close() hides the channel.
 */
package com.zalvavex.payment.android.sub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvavex.payment.android.CallbackGame;
import com.zalvavex.payment.android.Payelex;
import com.zalvavex.payment.model.Channel;
import com.zalvavex.payment.model.Order;
import com.zalvavex.payment.utils.L;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MM extends AbstractSubSDK {

	/**
	 * Reassigned from Purchase.getInstance() whenever an MM is constructed.
	 */
	public static Purchase purchase = null;
	// metadata about purchase
	private static final String APPID = "APPID";
	private static final String APPKEY = "APPKEY";
	// init result code for an unsupported device, hides this channel
	private static final int ERROR_CODE_UNSUPPORT = 111;
	// callback to the game
	private static CallbackGame fatherCallback = null;
	// context used for the SDK and the stored orders
	private static Context context = null;

	private static MM me = null;
	private Map<String, String> paycodes = null;
	private boolean show = true;
	private Activity father = null;

	private MM() {
		paycodes = new HashMap<String, String>();
		purchase = Purchase.getInstance();
	}

	/**
	 * A single instance holds the paycodes, the show flag and the activity used by the listener.
	 */
	public static MM getInstance() {
		if (me == null) {
			me = new MM();
		}
		return me;
	}

	public void setCallback(final CallbackGame callbackFather) {
		fatherCallback = callbackFather;
	}

	public void setContext(Context ctx) {
		context = ctx;
	}

	public void init(String appid, String appkey) {
		// Both attributes are stored before the SDK calls, so init counts as done even when
		// setAppInfo or purchase.init throws, and later calls are skipped.
		if (!isInit()) {
			setAttribute(APPID, appid);
			setAttribute(APPKEY, appkey);
			try {
				purchase.setAppInfo(appid, appkey);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				purchase.init(context, IAPListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void order(final Activity activity) {
		father = activity;
		L.d("MM order:" + paycodes.get(getAttribute(PRODUCTID)));
		try {
			// The paycode is looked up by the current product id; with no binding, null is passed
			// to the SDK.
			String tradeid = purchase.order(father, paycodes.get(getAttribute(PRODUCTID)), IAPListener);
			Order o = new Order();
			// A missing or "null" VAMOUNT or GROSS makes the parse throw; the empty catch then
			// skips saving the order.
			o.setAmount(Integer.parseInt(getAttribute(VAMOUNT)));
			o.setAppId(Payelex.getAppId());
			o.setChannel("MM");
			o.setCurrency(getAttribute(CURRENCY));
			o.setDescription(getAttribute(DESCRIPTION));
			o.setGross(BigDecimal.valueOf(Double.parseDouble(getAttribute(GROSS))));
			o.setLastUpdate(System.currentTimeMillis());
			o.setOrderId("" + tradeid);
			o.setProductId(getAttribute(PRODUCTID));
			o.setStatus(Order.Status.ORDER_CREATED);
			o.setTimestamp(System.currentTimeMillis());
			// The "MM" prefix plus trade id is the storage key that onBillingFinish rebuilds to
			// find this order.
			o.setTransId("MM" + tradeid);
			o.setUid(Payelex.getUid());
			saveOrder(o);
			
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isInit() {
		return (hasAttribute(APPID) && hasAttribute(APPKEY));
	}

	/**
	 * Keyed by product id, so binding a second paycode to the same product replaces the first.
	 */
	public void bindPaycode(String paycode, String productid) {
		paycodes.put(productid, paycode);
	}

	@Override
	public boolean needShow() {
		// Listed only when a product id is set, a paycode is bound for it, and close() has not
		// been called.
		String productid = getAttribute(PRODUCTID);
		if (productid != null) {
			return paycodes.containsKey(productid) && show;
		} else {
			return false;
		}
		
	}

	public void close() {
		show = false;
	}

	@Override
	public Channel getChannel() {
		Channel c = new Channel("http://img.vendor.example/payment/pay/mobile/MM.jpg", "移动话费支付",
			"移动话费支付");
		c.setChannel("MM");
		c.setMethod("MM");
		c.setSelfPay(true);
		return c;
	}

	private void saveOrder(Order o) {
		// Mode 0 is Context.MODE_PRIVATE; commit() writes the order synchronously.
		SharedPreferences settings = context.getSharedPreferences("com.zalvavex.payment.mmpayorder", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(o.getTransId(), o.toJsonStr());
		editor.commit();
	}
	
	private String getOrder(String tradeId) {
		SharedPreferences settings = context.getSharedPreferences("com.zalvavex.payment.mmpayorder", 0);
		return settings.getString(tradeId, null);
	}
	
	private OnPurchaseListener IAPListener = new OnPurchaseListener() {

        @Override
        public void onAfterApply() {

        }

        @Override
        public void onAfterDownload() {

        }

        @Override
        public void onBeforeApply() {

        }

        @Override
        public void onBeforeDownload() {

        }

        @Override
        public void onBillingFinish(int code, HashMap arg1) {
        	// The activity saved by the last order() call is finished before the result is
        	// handled.
        	father.finish();
			L.d("MM Order Finish:" + code);
			switch (code) {
			// Result codes 102 and 104 take the success path; every other code reports a
			// cancellation.
			case 102:
			case 104:
				String orderid = (String)arg1.get("OrderId");
				String transid = (String)arg1.get("TradeID");
					
				// Matches the key written in order(), so an order stored under a different trade
				// id comes back as null.
				String orderstr = getOrder("MM" + transid);
				L.d("Order finish:" + orderstr);
				Order o = Order.getByJsonStr(orderstr);
				o.setOrderId(orderid);
				
				fatherCallback.onSuccess(o);
				break;
			default:
				fatherCallback.onCancelled();
				break;
			}
        }

        @Override
        public void onInitFinish(int code) {
			L.d("MM Init Finish:" + Purchase.getReason(code));
			switch (code) {
			// An unsupported device disables the channel, so needShow() returns false from then
			// on.
			case ERROR_CODE_UNSUPPORT:
				MM.getInstance().close();
				break;
			default:
				break;
			}
        }

        @Override
        public void onQueryFinish(int code, HashMap arg1) {
         
        }
	};

}
