package com.dalrolio.uid.function;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Reads the value SetValueFun kept under the key; null for a key never set.
 */
public class GetValueFun implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			String key = args[0].getAsString();
			String value = context.getActivity().getSharedPreferences(SetValueFun.PREFERENCES_NAME, Context.MODE_PRIVATE)
					.getString(key, null);
			Log.d("debug", "[GetValue] " + key + "=" + value);
			return FREObject.newObject(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
