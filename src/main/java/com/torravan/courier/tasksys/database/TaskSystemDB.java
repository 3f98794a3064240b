/*
 * Describes the TaskSystem.sqlite database: its name, version, file locations and the four tables
 * it holds. createTables issues CREATE TABLE IF NOT EXISTS for each table that getDBTables
 * returns. upgradeTables walks the versions one step at a time. Version 2 adds the bucket, bundle
 * and task tables and renames the older pending-action table to pending_actions.
 */
package com.torravan.courier.tasksys.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torravan.common.database.DB;
import com.torravan.common.database.DBTable;
import com.torravan.common.lazyloader.FileCache;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class TaskSystemDB extends DB {
    public static final String DB_NAME = "TaskSystem.sqlite";
    public static final String DB_FOLDER = "databases";
    /**
     * Versions that have no case in upgradeTables are stepped over without any schema change.
     */
    public static final int DB_VERSION = 2;
    private Context context;

    public TaskSystemDB(Context context) {
        this.context = context;
    }

    @Override
    public String getDBName() {
        return DB_NAME;
    }

    @Override
    public int getDBVersion() {
        return DB_VERSION;
    }

    /**
     * Resolves to the app's data directory followed by "/databases/", trailing slash included.
     */
    @Override
    public String getDBPath() {
        return context.getApplicationInfo().dataDir + "/" + DB_FOLDER + "/";
    }

    @Override
    public String getExractDBPath() {
        FileCache fileCache = new FileCache(DB_FOLDER, context, true);
        return fileCache.getCacheDir().getAbsolutePath();
    }

    /**
     * Builds fresh table objects on every call, and their order is the order in which createTables
     * creates the tables.
     */
    @Override
    public ArrayList<DBTable> getDBTables() {
        ArrayList<DBTable> dbTables = new ArrayList<DBTable>();
        dbTables.add(new TSBucketTable());
        dbTables.add(new TSBundleTable());
        dbTables.add(new TSTaskTable());
        dbTables.add(new TSPendingActionTable());
        return dbTables;
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        for (DBTable table : getDBTables()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getCreateTableSql());
        }
    }

    /**
     * Increments before switching, so an upgrade from 1 to 2 runs case 2 exactly once, and a jump
     * from 1 to 3 would visit cases 2 and 3 in turn.
     */
    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        while (oldVersion < newVersion) {
            oldVersion++;
            switch (oldVersion) {
                case 2:
                    updateDBToVersion2(db);
                    break;
            }
        }
    }

    // Migrates the schema from version 1 to version 2
    private void updateDBToVersion2(SQLiteDatabase db) {
        // Exceptions are logged and not rethrown, so upgradeTables carries on and statements that
        // already ran stay as they are.
        try {
            // IF NOT EXISTS leaves a table alone when it already exists, so these creates do no
            // harm on a database that has them.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + new TSBucketTable().getCreateTableSql());
            db.execSQL("CREATE TABLE IF NOT EXISTS " + new TSBundleTable().getCreateTableSql());
            db.execSQL("CREATE TABLE IF NOT EXISTS " + new TSTaskTable().getCreateTableSql());
            db.execSQL("ALTER TABLE TSPendingActionTable RENAME TO " + new TSPendingActionTable().getTableName());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " at upgrading database");
        }
    }
}
