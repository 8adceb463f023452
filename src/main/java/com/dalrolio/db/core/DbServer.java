/*
 * Runs caller-supplied SQL against the DBHelper database and returns query results to an Adobe AIR
 * native extension as FREArray values. Writes use the writable database with bound arguments.
 * findOne and findAll copy the columns named in keys, in key order, into string FREArrays. findAll
 * nests one such array per row inside an outer FREArray. getTableState is findOne applied to the
 * elex_farm_table registry.
 */
package com.dalrolio.db.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

public class DbServer {
	private DBHelper dbhelper;
	/**
	 * Shared instance, so only the Context from the first getInstance call is kept.
	 */
	private static DbServer _dbServer = null;
	
	public static DbServer getInstance(Context context){
		if(_dbServer == null){
			_dbServer = new DbServer(context);
		}
		
		return _dbServer;
	}
	
	public DbServer(Context context){
		dbhelper = new DBHelper(context);
	}
	
	//获得表格的状态{Table,Exist, Rows}
	public FREArray getTableState(String table_name){
		String find_sql = "select * from elex_farm_table where tname = ?";
		String condition_values[] = new String[]{table_name};
		String keys[] = new String[]{"tname", "texist", "trow_count"};
		// Yields null when the name has no registry row, otherwise the strings [tname, texist,
		// trow_count].
		return findOne(find_sql, condition_values, keys);
	}
	
	//创建表
	public void createTable(String table_name, String create_sql){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.execSQL(create_sql);
	}
	
	//新增数据
	public void addOne(String table_name, String add_sql, String condition_values[]){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Each entry of condition_values binds to the next ? placeholder in add_sql.
		db.execSQL(add_sql, condition_values);
	}
	
	//修改数据
	public void updateOne(String update_sql, String condition_values[]){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.execSQL(update_sql, condition_values);
	}
	
	//删除数据
	public void deleteOne(String delete_sql, String condition_values[]){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.execSQL(delete_sql, condition_values);
	}
	
	//查询一条数据
	public FREArray findOne(String find_sql, String condition_values[], String keys[]){
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(find_sql, condition_values);
			// Only the first matching row is read, and any further matches are ignored.
			if(cursor.moveToFirst()){
				int keyslen = keys.length;
				String rst[] = new String[keyslen];
				for(int i = 0; i<keyslen; i++){
					rst[i] = cursor.getString(cursor.getColumnIndex(keys[i]));
				}
				return convertStringArrToFREArray(rst);
			}else{
				return null;
			}
		} finally {
			// Runs on both return paths, ending the transaction before the cursor is closed.
			db.endTransaction();
			if(cursor != null) cursor.close();
		}
	}
	
	//查看数据
	public FREArray findAll(String findall_sql, String condition_values[], String keys[]){
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cur = db.rawQuery(findall_sql, condition_values);
		int keyslen = keys.length;
		
		// Sized from the cursor's row count, so idx fills one slot per row, from 0 up to count
		// minus 1.
		Object[] objs = new Object[cur.getCount()];
		
		int idx = 0;
		try {
			while(cur.moveToNext()){
				String rst[] = new String[keyslen];
				for(int i = 0; i<keyslen; i++){
					rst[i] = cur.getString(cur.getColumnIndex(keys[i]));
				}
				objs[idx] = convertStringArrToFREArray(rst);
				idx++;
			}
		} finally {
			cur.close();
		}
		// A query with no matching rows yields an empty outer array, not null.
		return convertFREArrayToFREArray(objs);
	}
	
	public long getCount(){
		return 0;
	}
	
	private FREArray convertFREArrayToFREArray(Object[] freArr) {
		FREArray asVector = null;
		try {
			int freArrLen = freArr.length;
			asVector = FREArray.newArray(freArrLen);
			for(int i = 0; i < freArrLen; ++i) {
				// Each slot holds the per-row FREArray built in findAll.
				asVector.setObjectAt(i, (FREArray)freArr[i]);
			}
		} catch (Throwable e) {
		}
		return asVector;
	}
	
	private FREArray convertStringArrToFREArray(String[] strArr) {
		FREArray asVector = null;
		try {
			int strArrLen = strArr.length;
			asVector = FREArray.newArray(strArrLen);
			for(int i = 0; i < strArrLen; ++i) {
				// Each Java string is wrapped as an FREObject before it is stored at the same
				// index.
				FREObject stringElement = FREObject.newObject(strArr[i]);
				asVector.setObjectAt(i, stringElement);
			}
		} catch (Throwable e) {
		}
		return asVector;
	}
}
