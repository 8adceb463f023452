/*
 * Exposes seven database operations to an ActionScript caller by name, each a FunctionHelper whose
 * invoke reads named properties off the first argument object, copies any FREArray fields into
 * String arrays and calls the matching DbServer method. getFunctions gets the application Context
 * once, and every handler passes it to DbServer.getInstance on each call. Because
 * FunctionHelper.call catches exceptions, a missing argument, a failed cast or a DbServer error
 * reaches the caller as null rather than as an exception.
 */
package com.dalrolio.db.ext;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalrolio.db.core.DbServer;

import java.util.HashMap;
import java.util.Map;

public class ElexDBContext extends FREContext {
	/**
	 * Goes through getActivity, so it needs the context to have an activity; getFunctions calls it
	 * once, up front.
	 */
	public Context getApplicationContext(){
		return getActivity().getApplicationContext();
	}
	
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {

		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		// Resolved once here and closed over by every handler, so later calls reuse this Context
		// instead of asking the activity again.
		final Context appContext = this.getApplicationContext();
		
		// getTableState, findOne and findAll hand DbServer's result back; the others always
		// return null.
		functionMap.put("getTableState", new FunctionHelper(){
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception {
				Log.d("debug","call getTableState");
				// Arguments arrive as one ActionScript object with named properties; if passedArgs
				// is empty, the indexing throws and FunctionHelper returns null.
				String table_name=passedArgs[0].getProperty( "table_name" ).getAsString();
				return DbServer.getInstance(appContext).getTableState(table_name);
			}
		});
		functionMap.put("createTable", new FunctionHelper(){
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception {
				Log.d("createTable","call createTable");
				String table_name=passedArgs[0].getProperty( "table_name" ).getAsString();
				String create_sql=passedArgs[0].getProperty( "create_sql" ).getAsString();
				DbServer.getInstance(appContext).createTable(table_name, create_sql);
				return null;
			}
		});
		functionMap.put("addOne", new FunctionHelper(){
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception {
				Log.d("addOne","call addOne");
				String table_name=passedArgs[0].getProperty( "table_name" ).getAsString();
				String add_sql=passedArgs[0].getProperty( "add_sql" ).getAsString();
				// The cast expects condition_values to be an ActionScript array; anything else
				// throws ClassCastException, so the call yields null and DbServer is never
				// reached.
				FREArray fre_condition_values=(FREArray)(passedArgs[0].getProperty( "condition_values" ));
				// getLength returns a long, and the int cast sizes the Java array. Elements are
				// copied in order, so an ActionScript array ["a","7"] becomes {"a","7"} with each
				// index kept.
				int condition_cnt=(int)fre_condition_values.getLength();
				String[] condition_values=new String[condition_cnt];
				for(int i=0;i<condition_cnt;i++){
					condition_values[i]=fre_condition_values.getObjectAt(i).getAsString();
				}
				DbServer.getInstance(appContext).addOne(table_name, add_sql, condition_values);
				return null;
			}
		});
		functionMap.put("updateOne", new FunctionHelper(){
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception {
				Log.d("updateOne","call updateOne");
				// Unlike addOne, no table_name is read; only the SQL text and its values go to
				// DbServer.
				String update_sql=passedArgs[0].getProperty( "update_sql" ).getAsString();
				FREArray fre_condition_values=(FREArray)(passedArgs[0].getProperty( "condition_values" ));
				int condition_cnt=(int)fre_condition_values.getLength();
				String[] condition_values=new String[condition_cnt];
				for(int i=0;i<condition_cnt;i++){
					condition_values[i]=fre_condition_values.getObjectAt(i).getAsString();
				}
				DbServer.getInstance(appContext).updateOne(update_sql, condition_values);
				return null;
			}
		});
		functionMap.put("deleteOne", new FunctionHelper(){
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception {
				Log.d("deleteOne","call deleteOne");
				String delete_sql=passedArgs[0].getProperty( "delete_sql" ).getAsString();
				FREArray fre_condition_values=(FREArray)(passedArgs[0].getProperty( "condition_values" ));
				int condition_cnt=(int)fre_condition_values.getLength();
				String[] condition_values=new String[condition_cnt];
				for(int i=0;i<condition_cnt;i++){
					condition_values[i]=fre_condition_values.getObjectAt(i).getAsString();
				}
				DbServer.getInstance(appContext).deleteOne(delete_sql, condition_values);
				return null;
			}
		});
		functionMap.put("findOne", new FunctionHelper(){
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception {
				Log.d("findOne","call findOne");
				String find_sql=passedArgs[0].getProperty( "find_sql" ).getAsString();
				FREArray fre_condition_values=(FREArray)(passedArgs[0].getProperty( "condition_values" ));
				int condition_cnt=(int)fre_condition_values.getLength();
				String[] condition_values=new String[condition_cnt];
				for(int i=0;i<condition_cnt;i++){
					condition_values[i]=fre_condition_values.getObjectAt(i).getAsString();
				}
				// keys is converted the same way as condition_values and passed as a third array;
				// both properties must be arrays, or the call returns null.
				FREArray fre_keys=(FREArray)(passedArgs[0].getProperty( "keys" ));
				int keys_cnt=(int)fre_keys.getLength();
				String[] keys=new String[keys_cnt];
				for(int i=0;i<keys_cnt;i++){
					keys[i]=fre_keys.getObjectAt(i).getAsString();
				}
				return DbServer.getInstance(appContext).findOne(find_sql, condition_values,keys);
			}
		});
		functionMap.put("findAll", new FunctionHelper(){
			public FREObject invoke(FREContext context,FREObject[] passedArgs) throws Exception {
				Log.d("findAll","call findAll");
				// The property is named findall_sql, not find_sql, and callers must send that
				// exact name.
				String findall_sql=passedArgs[0].getProperty( "findall_sql" ).getAsString();
				FREArray fre_condition_values=(FREArray)(passedArgs[0].getProperty( "condition_values" ));
				int condition_cnt=(int)fre_condition_values.getLength();
				String[] condition_values=new String[condition_cnt];
				for(int i=0;i<condition_cnt;i++){
					condition_values[i]=fre_condition_values.getObjectAt(i).getAsString();
				}
				FREArray fre_keys=(FREArray)(passedArgs[0].getProperty( "keys" ));
				int keys_cnt=(int)fre_keys.getLength();
				String[] keys=new String[keys_cnt];
				for(int i=0;i<keys_cnt;i++){
					keys[i]=fre_keys.getObjectAt(i).getAsString();
				}
				return DbServer.getInstance(appContext).findAll(findall_sql, condition_values,keys);
			}
		});
			
		// A fresh map is built on every call; the handlers hold no state apart from the captured
		// Context.
		return functionMap;
	}

}
