/*
 * Opens the app's SQLite database through SQLiteOpenHelper. When the file is first created, it
 * builds the elex_farm_table registry. The registry keeps one row per table name, holding an
 * existence flag and a row count, both defaulting to zero.
 */
package com.dalrolio.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public DBHelper(Context context){
		// Database file com_dalrolio_farm.db at schema version 1; onUpgrade runs no migration.
		super(context, "com_dalrolio_farm.db", null, 1);
	}
	
	@Override  
    public void onCreate(SQLiteDatabase db) {  
        // tname is the primary key, so each table name can hold at most one registry row.
        String state_table = "CREATE TABLE `elex_farm_table` (" +
        		"`tname` varchar(60) NOT NULL, " +
        		" `texist` int(10) default '0'," +
        		"`trow_count` int(10) default '0', " +
        		" PRIMARY KEY  (`tname`)" +
        		");";
        // Runs only when the database file is first created.
        db.execSQL(state_table);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
