/*
 * Walks the running process list and asks the activity manager to kill the background processes of
 * each non-system app in it, logging each kill. The call always returns null.
 */
package com.dalrolio.uid.function;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

public class KillOtherAppFun implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try
		{
		    int sdk_version = Build.VERSION.SDK_INT;
			Context mContext = context.getActivity();
			ActivityManager am=(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processesList = am.getRunningAppProcesses();
			int nSize = processesList.size();
			for(int i = 0; i < nSize; ++i)
			{
				try
				{
					String process = processesList.get(i).processName;
					int importance = processesList.get(i).importance;
					// The process name is looked up as a package name. A name that matches no
					// package throws here, and the inner catch skips just that process.
					ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(process,PackageManager.GET_DISABLED_COMPONENTS|PackageManager.GET_UNINSTALLED_PACKAGES) ;
					// only non-system processes that are not in the foreground
					if(importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 )
					{
						// killBackgroundProcesses exists only from API level 8, so on older
						// devices nothing is killed.
						if (sdk_version >= Build.VERSION_CODES.FROYO )
						{
							am.killBackgroundProcesses(process);
							Log.d("debug", "kill : " + process + " , " + importance);
						}
					}
				}
				catch (Exception e1) 
				{
					Log.d("debug","Exception caught: "+e1);
				}
			}
		}
		catch (Exception e1) 
		{
			// Failures before the loop, such as when the process list can't be read, end the call
			// here.
			Log.d("debug","Exception caught: "+e1);
		}
		return null;
	}
}
