/*
 * Creates the native context on request and keeps the latest one in a static field, so code
 * without a context reference can still send status events through it.
 */
package com.dalrolio.uid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class NativeExtension implements FREExtension
{	
	
	private static NativeContext _theNativeContext = null;
	
	@Override
	public FREContext createContext(String extensionId)
	{
		_theNativeContext = new NativeContext();
		return _theNativeContext;
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void initialize()
	{
	}

	static public final void dispatchStatusEventAsync(String strTag, String strMessage)
	{
		// Events sent before any context has been created are dropped.
		if(_theNativeContext != null)
		{
			_theNativeContext.dispatchStatusEventAsync(strTag, strMessage);
		}
		
	}
	
}
