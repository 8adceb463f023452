// Stand-in for China Mobile's MM billing SDK (mm.purchasesdk), which no registry serves. A billing
// stand-in: no payment can be made here, so every order is answered unpaid.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int BILL_NOT_PAID = 401;

	private static Purchase instance = null;

	protected Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	/** Returns a new trade id; once order has returned, reports the billing as not paid. */
	public String order(Context context, String paycode, final OnPurchaseListener listener) {
		final String tradeId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> result = new HashMap<String, String>();
				result.put("OrderId", "MMO" + tradeId);
				result.put("TradeID", tradeId);
				listener.onBillingFinish(billingCode(), result);
			}
		});
		return tradeId;
	}

	protected int billingCode() {
		return BILL_NOT_PAID;
	}

	public static String getReason(int code) {
		return code == INIT_OK ? "init ok" : code == BILL_NOT_PAID ? "not paid: no billing on this stand-in" : "code " + code;
	}
}
