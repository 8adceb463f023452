/*
 * Holds the payment extension's shared static state and registers its four ActionScript functions.
 * getFunctions publishes this context as Instance and creates a fresh PayCallbackListener, so
 * callbacks can dispatch events only after it has run.
 */
package com.dalrolio.pay;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PayContext extends FREContext {

	public static String AppId="1";
	/**
	 * beginPay replaces this with its first argument.
	 */
	public static String UserId="1";
	public static PayCallbackListener PayListener=null;
	public static PayContext Instance=null;
	
	public PayContext(){
	}
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Instance=this;
		PayListener=new PayCallbackListener();
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("initElexPay", new initElexPay());
		functionMap.put("initMM",new initMM());
		functionMap.put("setUserId",new setUserId());
		functionMap.put("beginPay",new beginPay());
		return functionMap;
	}

}
