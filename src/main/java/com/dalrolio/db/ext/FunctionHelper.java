/*
 * Base for the database handlers: call delegates to invoke and turns any thrown Exception into a
 * debug log line and a null result for ActionScript.
 */
package com.dalrolio.db.ext;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public abstract class FunctionHelper implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject object = null;
		try {
			object= this.invoke(context, args);	
		}catch (Exception e) {
			Log.d("debug",String.valueOf(e.getMessage()));
		}
		return object;
	}
	
	public abstract FREObject invoke(FREContext context,
			FREObject[] args) throws Exception;

}
