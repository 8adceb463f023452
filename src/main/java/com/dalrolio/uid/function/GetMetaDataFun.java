/*
 * Looks up a manifest meta-data value by the key given in the first argument and returns it as a
 * string. The meta-data bundle is cached statically after the first load.
 */
package com.dalrolio.uid.function;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetMetaDataFun implements FREFunction 
{
	private static Bundle metaData = null;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		
		try
		{
			if(metaData == null)
			{
				Activity theActivity = context.getActivity();
				ApplicationInfo appInfo = theActivity.getPackageManager().getApplicationInfo(theActivity.getPackageName(), PackageManager.GET_META_DATA);
				// If the manifest has no meta-data this stays null, the lookup below throws, null
				// is returned, and the next call tries to load it again.
				metaData = appInfo.metaData;
			}
			String metaKey = args[0].getAsString();
			// getString gives null for entries that are not strings, so integers fall back to
			// getInt: 42 becomes "42", but 0 counts as absent and the result stays null.
			String metaValue = metaData.getString(metaKey);
			if(metaValue == null)
			{
				int nValue = metaData.getInt(metaKey, 0);
				if(nValue != 0)
				{
					metaValue = "" + nValue;
				}
				
			}
			Log.d("debug", "[MetaData] " + metaKey + "=" + metaValue);
			return FREObject.newObject(metaValue);
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
		return null;
	}
}
