/*
 * Registers the MM payment channel with Payelex and binds paycodes from two parallel arrays of
 * keys and values, always returning null.
 */
package com.dalrolio.pay;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalvavex.payment.android.Payelex;

public class initMM implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			Log.d("debug", "start native call for MM init");
			String appId = args[0].getAsString();
			String appKey = args[1].getAsString();
			FREArray keysArray = (FREArray)args[2];
			FREArray valuesArray = (FREArray)args[3];
			
			long keyLength = keysArray.getLength();
			long valueLength = valuesArray.getLength();
			
			// With mismatched lengths, registration is skipped entirely and only a log line is
			// written; with equal lengths, keys [a,b] and values [1,2] bind a to 1 and b to 2.
			if(keyLength == valueLength){
				Payelex.add("MM");
				Payelex.mm.init(appId,appKey);
				Log.d("debug", "mm by " + appId);
				// The index is a long to match getLength and getObjectAt; an exception partway
				// through keeps the bindings already made.
				for(long i=0;i<keyLength;i++){

					String key = keysArray.getObjectAt(i).getAsString();
					String value = valuesArray.getObjectAt(i).getAsString();
					Payelex.mm.bindPaycode(key, value);
					Log.d("debug", "bind: " + key + "," + value);
				}
				Log.d("debug","Payelex add mm success");
			}else{
				Log.d("debug","Payelex add mm fail. [params error]");
			}
		}catch(Exception e){
			Log.d("debug","Payelex add mm fail. " + e.getMessage());
		}
		return null;
	}

}
