/*
 * Reads the device id from the activity's TelephonyManager and returns it to AIR as a string.
 * Without the phone-state permission, getDeviceId throws a SecurityException, the catch prints it,
 * and the function returns null.
 */
package com.dalrolio.uid.function;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns the device id that the telephony service gives (null where it gives none).
 */
public class GetTelephonyIdFun implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			Log.d("debug", "[TelephonyId] " + deviceId);
			return FREObject.newObject(deviceId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
