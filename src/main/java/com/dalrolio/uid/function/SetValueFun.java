package com.dalrolio.uid.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Keeps a value under a key in the extension's own preferences file, where GetValueFun reads it.
 * Arguments are the key, then the value. Always returns null.
 */
public class SetValueFun implements FREFunction {

	public static final String PREFERENCES_NAME = "com_dalrolio_uid";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			String key = args[0].getAsString();
			String value = args[1].getAsString();
			SharedPreferences pref = context.getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			pref.edit().putString(key, value).commit();
			Log.d("debug", "[SetValue] " + key + "=" + value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
