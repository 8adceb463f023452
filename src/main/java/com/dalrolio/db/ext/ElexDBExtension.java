/*
 * Creates the database context for AIR and keeps the newest one in a static field, so static
 * helpers can dispatch status events to ActionScript or clear the named shared preferences file
 * from anywhere.
 */
package com.dalrolio.db.ext;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ElexDBExtension implements FREExtension {
	private static ElexDBContext theContext=null;
	private static final String PREFERENCES_NAME ="elex_ra_weibo";
	
	@Override
	public FREContext createContext(String extensionId) {
		theContext= new ElexDBContext();
		return theContext;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
	
	/**
	 * Does nothing before createContext has run.
	 */
	public static final void dispatchStatusEventAsync(String strTag,String strMessage){
		if(theContext!=null) theContext.dispatchStatusEventAsync(strTag, strMessage);
	}
	
	public static void clearAccessToken(){
		SharedPreferences pref = theContext.getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// clear removes every key in the file, and commit writes the change synchronously.
		editor.clear();
		editor.commit();
	}
}
