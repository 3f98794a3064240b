/*
 * Adapts a DB description to SQLiteOpenHelper: the database name and version come from it, and
 * table creation and version upgrades are handed to its createTables and upgradeTables.
 */
package com.torravan.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperX extends SQLiteOpenHelper{

	private DB localDB;
	public DBHelperX(Context context, SQLiteDatabase.CursorFactory factory, DB localDB) 
	{
		// A version higher than the one stored on the device makes SQLiteOpenHelper call
		// onUpgrade.
		super(context, localDB.getDBName(), factory, localDB.getDBVersion());
		this.localDB = localDB;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		if(localDB != null)
			localDB.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		if(localDB != null)
			localDB.upgradeTables(db, oldVersion, newVersion);
	}

}
