/*
 * Passes the AIR side's first argument to Payelex.init as the app id, keeping it in
 * PayContext.AppId and handing over PayContext's listener, which later gets Payelex's onInit.
 */
package com.dalrolio.pay;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalvavex.payment.android.Payelex;

public class initElexPay implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			// A missing or non-string first argument throws here, so Payelex.init is never called
			// and only the log line remains.
			PayContext.AppId = args[0].getAsString();
			Log.d("debug", "Payelex.init with " + PayContext.AppId);
			// The outcome arrives as the PayInit status event.
			Payelex.init(context.getActivity(), PayContext.AppId, PayContext.PayListener);
		}catch(Exception e){
			Log.d("debug","Payelex init fail. " + e.getMessage());
		}
		return null;
	}

}
