/*
 * Returns an identifier for the app's signing certificate, built from the first signature the
 * package manager reports. Any failure is printed and null is returned.
 */
package com.dalrolio.uid.function;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.Locale;

public class GetSignCodeFun implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try 
		{
			Activity theActivity = context.getActivity();
			PackageInfo pkgInfo = theActivity.getPackageManager().getPackageInfo(theActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] sigs = pkgInfo.signatures;	
			try {
				int nSign = sigs[0].hashCode();
				// Locale.US keeps the hex digits ASCII. A hash of 255 gives "ff." followed by the
				// signature's character form, and a negative hash prints in unsigned 32-bit form,
				// for example "ffffffff" for -1.
				String strCode = String.format(Locale.US, "%x.%s", nSign, sigs[0].toCharsString());
				return FREObject.newObject(strCode);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return null;
	}
	
}
