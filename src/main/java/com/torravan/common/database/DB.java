/*
 * Abstract description that a subclass fills in: database file location, export location, name,
 * version, table creation and upgrade steps, and its DBTable list. DBEngine reads the path, export
 * path and name.
 */
package com.torravan.common.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class DB {

    public static final String TAG = "ash_db";

    public abstract String getDBPath();

    public abstract String getExractDBPath();

    public abstract String getDBName();

    public abstract int getDBVersion();

    public abstract void createTables(SQLiteDatabase db);

    public abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int currentVersion);

    public abstract ArrayList<DBTable> getDBTables();

}
