package com.dalrolio.weibo.ext;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.weibo.sdk.android.Oauth2AccessToken;

public class WeiboExtension implements FREExtension {
	/**
	 * Holds the most recently created context; events and the stored token go through it.
	 */
	private static WeiboContext theContext=null;
	private static final String PREFERENCES_NAME ="elex_ra_weibo";
	
	@Override
	public FREContext createContext(String extensionId) {
		theContext= new WeiboContext();
		return theContext;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
	
	public static final void dispatchStatusEventAsync(String strTag,String strMessage){
		// Events sent before any context exists are dropped.
		if(theContext!=null) theContext.dispatchStatusEventAsync(strTag, strMessage);
	}
	
	private static SharedPreferences getPreferences(){
		return theContext.getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
	}
	
	/**
	 * Stores the token and its expiry time, for readAccessToken after a restart.
	 */
	public static void keepAccessToken(Oauth2AccessToken token){
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}
	
	/**
	 * The stored token; an empty, invalid one when none is stored.
	 */
	public static Oauth2AccessToken readAccessToken(){
		SharedPreferences pref = getPreferences();
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
	
	/**
	 * Clears every entry in this preferences file.
	 */
	public static void clearAccessToken(){
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.clear();
		editor.commit();
	}
}
