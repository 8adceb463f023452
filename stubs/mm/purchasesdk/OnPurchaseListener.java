// Stand-in for China Mobile's MM billing SDK (mm.purchasesdk), which no registry serves. A billing
// stand-in: no payment can be made here, so every order is answered unpaid.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap result);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap result);
}
