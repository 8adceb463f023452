/*
 * Asks WifiManager whether Wi-Fi is switched on and returns that boolean to AIR. If reading it
 * throws, the stack trace prints and the result is null, not false.
 */
package com.dalrolio.uid.function;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns true when Wi-Fi is enabled, false otherwise.
 */
public class IsWifiEnabledFun implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			WifiManager wm = (WifiManager) context.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			boolean enabled = wm.isWifiEnabled();
			Log.d("debug", "[WifiEnabled] " + enabled);
			return FREObject.newObject(enabled);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
