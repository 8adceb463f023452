/*
 * Exposes Weibo login and API requests to the ActionScript side. init creates the SDK client,
 * login and isLogined manage the OAuth token, and the other functions start asynchronous requests.
 * Results come back as status events through WeiboExtension: the code names the operation (LOGIN,
 * LOGOUT, ME, FRIENDS, REQUEST), and the level is SUCCESS, ERROR, CANCEL or the raw JSON reply.
 * The client and the token are static and shared by every listener. init must run before login,
 * and the request functions use whatever token is stored at the time.
 */
package com.dalrolio.weibo.ext;

import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeiboContext extends FREContext
{
	/**
	 * Set by the login dialog or loaded by isLogined, and cleared by logout.
	 */
	public static Oauth2AccessToken accessToken = null;
	/**
	 * Set by init. login calls authorize on it, so a login before init fails inside FunctionHelper
	 * and the failure is only logged.
	 */
	public static Weibo mWeibo = null;
	
	
	/**
	 * Reports the LOGIN status. SUCCESS is sent only when the returned token is valid, and it is
	 * stored first. A null bundle, an invalid token, a dialog error or an exception sends ERROR,
	 * and cancelling sends CANCEL.
	 */
	class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            if(values == null) 
            {
            	WeiboExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
            }
            else 
            {
            	String token = values.getString("access_token");
                String expires_in = values.getString("expires_in");
                accessToken = new Oauth2AccessToken(token, expires_in);
                // An invalid token sends ERROR and stays in accessToken, where isLogined finds it invalid.
                if (accessToken.isSessionValid())
                {
                	String date = new Date(accessToken.getExpiresTime()).toString();
                	Log.d("debug", "认证成功, expires_in: " + expires_in + ", 有效期：" + date);
                	WeiboExtension.keepAccessToken(accessToken);
                	WeiboExtension.dispatchStatusEventAsync("LOGIN", "SUCCESS");
                }
                else
                {
                	WeiboExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
                }
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
        	Log.d("debug", "Auth error : " + e.getMessage());
        	WeiboExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
        }

        @Override
        public void onCancel() {
        	Log.d("debug", "Auth cancel");
        	WeiboExtension.dispatchStatusEventAsync("LOGIN", "CANCEL");
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	Log.d("debug", "Auth exception : " + e.getMessage());
        	WeiboExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
        }
    }
	
	/**
	 * Turns the reply of one API request into a status event. An OpType starting with "ID_" marks
	 * the first step of a two-step request: its reply carries the user's uid, which starts the
	 * second request, or, for REQUEST, ends with SUCCESS.
	 */
	class OpListener implements RequestListener {

		private String OpType = null;
		/**
		 * Page size and cursor for the friends request. Only the ID_FRIENDS listener uses them,
		 * and it passes them on to friends().
		 */
		private int nCount = 10;
		private int nCursor = 0;
		
		public OpListener(String strOpType)
		{
			OpType = strOpType;
		}
		public OpListener(String strOpType, int count, int cursor)
		{
			OpType = strOpType;
			nCursor = cursor;
			nCount = count;
		}
		@Override
        public void onComplete(String msg)
		{
			Log.d("debug", OpType + ", " + msg);
			if(OpType.startsWith("ID_"))
			{
				// A reply that fails to parse, or a chained call that throws, sends ERROR under the
				// name without "ID_".
				try
				{
					JSONObject json = new JSONObject(msg);
					// optLong gives 0 when the reply has no uid, and the chained request is then
					// sent with 0.
					long userId = json.optLong("uid");
					if(OpType.endsWith("ME"))
					{
						UsersAPI usersAPI = new UsersAPI(accessToken);
						usersAPI.show(userId, new OpListener("ME"));
					}
					else if(OpType.endsWith("FRIENDS"))
					{
						FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
						friendshipsAPI.friends(userId,nCount, nCursor , true, new OpListener("FRIENDS"));
					}
					else if(OpType.endsWith("REQUEST"))
					{
						WeiboExtension.dispatchStatusEventAsync("REQUEST", "SUCCESS");
					}
				}
				catch (Exception e) 
				{
					WeiboExtension.dispatchStatusEventAsync(OpType.replace("ID_", ""), "ERROR");
				}
			}
			else if("ME".equals(OpType))
			{
				// ME and FRIENDS send the raw JSON reply as the event level, so the caller parses
				// it.
				WeiboExtension.dispatchStatusEventAsync(OpType, msg);
			}
			else if("FRIENDS".equals(OpType))
			{
				WeiboExtension.dispatchStatusEventAsync(OpType, msg);
			}
			else
			{
				// Any other type, such as LOGOUT from endSession, reports SUCCESS under its own
				// name.
				Log.d("debug",OpType + ", " + "SUCCESS");
				if(OpType.startsWith("ID_")) 
				{
					WeiboExtension.dispatchStatusEventAsync(OpType.replace("ID_", ""), "SUCCESS");
				}
				else 
				{
					WeiboExtension.dispatchStatusEventAsync(OpType, "SUCCESS");
				}
			}
        }

        @Override
        public void onError(WeiboException e)
        {
        	if(e != null)
        	{
        		Log.d("debug",OpType + ", " + "exception : " + e.getMessage());
        	}
        	// Errors drop the "ID_" prefix so the caller sees the same code as on success; for
        	// example, a failed ID_ME reports ME with ERROR.
        	if(OpType.startsWith("ID_")) 
			{
				WeiboExtension.dispatchStatusEventAsync(OpType.replace("ID_", ""), "ERROR");
			}
			else 
			{
				WeiboExtension.dispatchStatusEventAsync(OpType, "ERROR");
			}
        }

        @Override
        public void onIOException(IOException e) {
        	if(e != null)
        	{
        		Log.d("debug",OpType + ", " + "exception : " + e.getMessage());
        	}
        	if(OpType.startsWith("ID_")) 
			{
				WeiboExtension.dispatchStatusEventAsync(OpType.replace("ID_", ""), "ERROR");
			}
			else 
			{
				WeiboExtension.dispatchStatusEventAsync(OpType, "ERROR");
			}
        }
    }
	
	public WeiboContext()
	{
		
	}
	
	@Override
	public void dispose() 
	{
		
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Each body runs inside FunctionHelper, so an exception, such as one from a missing
		// argument, is logged and the call returns null.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("init",new FunctionHelper(){

			@Override
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call init");
				mWeibo = Weibo.getInstance(passedArgs[0].getAsString(), "http://www.sina.com");
				return null;
			}
			
		});
		
		functionMap.put("isLogined", new FunctionHelper(){

			@Override
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call isLogined");
				// The stored token is read only while no token is held in memory. Later calls
				// reuse the in-memory token, even an invalid one.
				if(accessToken == null) accessToken = WeiboExtension.readAccessToken();
				FREObject object = null;
				try {
					// If the token is still null or the check throws, object stays null and the
					// caller gets null rather than false.
					object = accessToken.isSessionValid() ? FREObject.newObject(true) : FREObject.newObject(false); 
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("debug", e.getMessage());
				}
				return object;	
			}
			
		});
		
		functionMap.put("login", new FunctionHelper(){

			@Override
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call login");
				// Only the in-memory token is checked, so a stored token skips the dialog only
				// after isLogined has loaded it.
				if(accessToken != null && accessToken.isSessionValid())
				{
					WeiboExtension.dispatchStatusEventAsync("LOGIN", "SUCCESS");
				}
				else
				{
					mWeibo.authorize(context.getActivity(), new AuthDialogListener());
				}
				return null;
			}
			
		});
		
		functionMap.put("logout", new FunctionHelper(){

			@Override
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call logout");
				AccountAPI accountAPI = new AccountAPI(accessToken);
				// The server's reply arrives later through OpListener as a second LOGOUT event.
				// Local state is cleared and SUCCESS is sent right away, whatever that reply says.
				accountAPI.endSession(new OpListener("LOGOUT"));
				WeiboExtension.clearAccessToken();
				accessToken = null;
				WeiboExtension.dispatchStatusEventAsync("LOGOUT", "SUCCESS");
				return null;
			}
			
		});
		
		functionMap.put("getMyselfAsync", new FunctionHelper(){

			@Override
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call getMyselfAsync");
				AccountAPI accountAPI = new AccountAPI(accessToken);
				// The request runs in two steps: getUid answers the ID_ME listener, which then
				// asks for the user's profile and sends it as a ME event.
				accountAPI.getUid(new OpListener("ID_ME"));
				return null;
			}
			
		});
		
		functionMap.put("getFriendsAsync", new FunctionHelper(){

			@Override
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call getFriendsAsync");
				AccountAPI accountAPI = new AccountAPI(accessToken);
				// The first two arguments are the page size and the cursor. For example,
				// getFriendsAsync(20, 40) ends in friends(uid, 20, 40, true, ...) once the uid
				// arrives.
				int nCount = passedArgs[0].getAsInt();
				int nCursor = passedArgs[1].getAsInt();
				accountAPI.getUid(new OpListener("ID_FRIENDS",nCount,nCursor));
				return null;
			}
			
		});
		
		functionMap.put("sendRequests", new FunctionHelper(){

			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)throws Exception 
			{
				Log.d("debug","call sendRequests");
				String strMessage = passedArgs[0].getAsString();
				StatusesAPI statusesAPI = new StatusesAPI(accessToken);
				// Posts the message as a status update. The reply goes to the ID_REQUEST listener,
				// which sends REQUEST SUCCESS if the reply parses as JSON and REQUEST ERROR if it
				// does not.
				statusesAPI.update(strMessage, "", "", new OpListener("ID_REQUEST"));
				return null;
			}
			
		});
		
		return functionMap;
	}
}
