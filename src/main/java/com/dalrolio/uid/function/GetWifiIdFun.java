/*
 * Reads the MAC address from the current Wi-Fi connection info and returns it to AIR. If the
 * service or connection info can't be read, the stack trace prints and the result is null.
 */
package com.dalrolio.uid.function;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns the MAC address in the Wi-Fi connection info.
 */
public class GetWifiIdFun implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			// The Wi-Fi service is taken from the application context, not the activity itself.
			WifiManager wm = (WifiManager) context.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			Log.d("debug", "[WifiId] " + mac);
			return FREObject.newObject(mac);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
