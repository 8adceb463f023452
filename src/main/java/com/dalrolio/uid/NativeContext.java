/*
 * Builds the table of native functions that the ActionScript side can call, mapping each call name
 * to the FREFunction object that runs it on Android. NativeExtension creates this context, and the
 * runtime reads this map to route each call by name.
 */
package com.dalrolio.uid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dalrolio.uid.function.CreateShortCutFun;
import com.dalrolio.uid.function.GenerateUUIDFun;
import com.dalrolio.uid.function.GetMetaDataFun;
import com.dalrolio.uid.function.GetSignCodeFun;
import com.dalrolio.uid.function.GetTelephonyIdFun;
import com.dalrolio.uid.function.GetValueFun;
import com.dalrolio.uid.function.GetWifiIdFun;
import com.dalrolio.uid.function.IsWifiEnabledFun;
import com.dalrolio.uid.function.KillOtherAppFun;
import com.dalrolio.uid.function.SetValueFun;
import com.dalrolio.uid.function.ShowAlertDialogFun;
import com.dalrolio.uid.function.WriteLogFun;

import java.util.HashMap;
import java.util.Map;

public class NativeContext extends FREContext
{
	
	public NativeContext()
	{
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A fresh map with new function objects is built on each call, so instance fields such as
		// ShowAlertDialogFun's dialog code are not shared between maps, while GetMetaDataFun's
		// static metadata cache is shared.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("generateUUID", new GenerateUUIDFun());
		functionMap.put("setValue", new SetValueFun());
		functionMap.put("getValue", new GetValueFun());
		functionMap.put("getTelephonyId", new GetTelephonyIdFun());
		functionMap.put("isWifiEnabled", new IsWifiEnabledFun());
    	functionMap.put("getWifiId", new GetWifiIdFun());		
    	functionMap.put("getSignCode", new GetSignCodeFun());
    	functionMap.put("createShortCut", new CreateShortCutFun());
    	functionMap.put("writeLog", new WriteLogFun());
    	functionMap.put("killOtherApp", new KillOtherAppFun());
    	functionMap.put("showAlertDialog", new ShowAlertDialogFun());
    	functionMap.put("getMetaData", new GetMetaDataFun());
		
		return functionMap;
	}

}
