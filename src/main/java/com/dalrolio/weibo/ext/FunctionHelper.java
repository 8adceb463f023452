/*
 * Base for functions whose body may throw. call runs invoke, and any exception becomes a log line
 * and a null result, so subclasses need no try blocks.
 */
package com.dalrolio.weibo.ext;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public abstract class FunctionHelper implements FREFunction 
{

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREObject object = null;
		try
		{
			object = invoke(context,passedArgs);
		}catch(Exception e)
		{
			Log.d("debug", String.valueOf(e.getMessage()));
		}
		return object;
	}

	public abstract FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception ;
}
