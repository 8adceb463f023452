/*
 * Builds two intents: a MAIN/LAUNCHER intent aimed at the host activity's own class, and a
 * broadcast that carries it together with the app's label and icon; any failure only prints a
 * stack trace.
 */
package com.dalrolio.uid.function;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Asks the launcher for a home-screen shortcut with the app's name and icon that starts the app's
 * activity. Always returns null.
 */
public class CreateShortCutFun implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			Activity theActivity = context.getActivity();
			// Targeting the running activity's class makes the shortcut reopen this same activity.
			Intent launch = new Intent(theActivity, theActivity.getClass());
			launch.setAction(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);

			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					theActivity.getPackageManager().getApplicationLabel(theActivity.getApplicationInfo()).toString());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(theActivity, context.getResourceId("drawable.icon")));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			// This is only a request, and a shortcut appears only if a launcher receives and
			// handles it.
			theActivity.sendBroadcast(shortcut);
			Log.d("debug", "[ShortCut] requested");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
