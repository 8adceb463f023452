/*
 * Each call makes a version-4 random UUID, logs it and returns its 36-character text; nothing is
 * stored between calls.
 */
package com.dalrolio.uid.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.UUID;

/**
 * Returns a new random UUID string on every call.
 */
public class GenerateUUIDFun implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			String uuid = UUID.randomUUID().toString();
			Log.d("debug", "[UUID] " + uuid);
			return FREObject.newObject(uuid);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
