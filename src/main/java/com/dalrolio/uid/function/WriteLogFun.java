/*
 * Writes the first argument to the Android log at info level under the tag "debug". An array
 * argument is joined into one line, and anything else is logged as its string value.
 */
package com.dalrolio.uid.function;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class WriteLogFun implements FREFunction 
{

	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try {
			if(args != null && args.length > 0)
			{
				if(args[0] instanceof FREArray)
				{
					FREArray logArray = (FREArray) args[0];
					long arrayLength = 0;				
					try {
						arrayLength = logArray.getLength();
						// An empty array, or one whose length can't be read, logs nothing.
						if(arrayLength <= 0) return null;
					} catch (Exception e) {
						Log.d("debug", "ERROR - " + e.getMessage());
						return null;
					}
					
					StringBuffer buffer = new StringBuffer();
					for (long i = 0; i < arrayLength; i++) 
					{
						try {
							buffer.append(logArray.getObjectAt(i).getAsString());
							// Every element gets a trailing comma, so ["a", "b"] logs "a,b,". If
							// any element fails to convert, the whole line is dropped and only the
							// error is logged.
							buffer.append(',');
						} catch (Exception e) {
							Log.d("debug", "ERROR - " + e.getMessage());
							return null;
						}
						
					}
				
					Log.i("debug", buffer.toString());
				}
				else
				{
					Log.i("debug", args[0].getAsString());
				}
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
