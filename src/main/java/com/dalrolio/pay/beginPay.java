/*
 * Starts a payment from ActionScript and returns the string success, or Exception followed by the
 * message.
 */
package com.dalrolio.pay;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalvavex.payment.android.Payelex;

public class beginPay implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String strError = "success";
		FREObject object=null;
		try{
			// Stored before the payment call, so PayContext.UserId keeps the new user even if
			// beginPay then throws; if reading args[0] fails, it stays unchanged.
			PayContext.UserId=args[0].getAsString();
			Payelex.setUid(PayContext.UserId);
			Log.d("debug","Payelex.beginPay with " + PayContext.AppId + " and " + PayContext.UserId);
			// args[1] is read as an int and args[2] to args[5] as strings, passed to
			// Payelex.beginPay in that order.
			Payelex.beginPay(context.getActivity(), args[1].getAsInt(), args[2].getAsString(), args[3].getAsString(),args[4].getAsString(),args[5].getAsString());
		}catch(Exception e){
			strError = "Exception: " + e.getMessage();
		}
		try{
			if(strError != "success") Log.d("debug","Payelex.beginPay with " + strError);
			// If building the result fails, null is returned instead.
			object = FREObject.newObject(strError);
		}catch(Exception e){
			
		}
		return object;
	}

}
