/*
 * Stores the first argument as PayContext.UserId and gives it to Payelex.setUid, whose uid goes
 * into each order and each check request; failures are only logged.
 */
package com.dalrolio.pay;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalvavex.payment.android.Payelex;

public class setUserId implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			PayContext.UserId = args[0].getAsString();
			Payelex.setUid(PayContext.UserId);
			Log.d("debug", "Payelex uid " + PayContext.UserId);
		}catch(Exception e){
			Log.d("debug","Payelex setUid fail. " + e.getMessage());
		}
		return null;
	}

}
