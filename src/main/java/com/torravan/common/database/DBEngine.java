/*
 * Wraps one SQLiteDatabase described by a DB. Setup can check that a database file opens at the
 * DB's path, copy a same-named asset over it when none does, and keep a writable handle in sqdb.
 * Every query and write helper runs on that handle, so open() or the setup in the constructor must
 * succeed first, and close() then clear() end its use. The synchronized write methods serialise
 * the callers of one engine, while the WithExecutor variants queue the same calls on the engine's
 * thread pool and discard their results. Exceptions in insert, update and delete are logged, not
 * thrown.
 */
package com.torravan.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.torravan.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class DBEngine {

    /**
     * Set only by open(); it is null before the first open and after clear(), and every helper
     * reads it through getSqliteDB().
     */
    private SQLiteDatabase sqdb;
    /**
     * copyDataBase() uses it to open the asset named after the database.
     */
    private Context context;
    private DBHelperX helper;
    private DB localDB;
    private DBListener dbListener;
    private ExecutorService executor;

    /**
     * Interface for DB Callback
     */
    public interface DBListener {
        public void onDataFetchedSucessfully(int msgType, Cursor c);
    }

    /**
     * Used for querying
     *
     * @param context
     */
    public DBEngine(Context context, DB localDB) {
        // Passes true, so the file check, asset copy and open all finish before the constructor
        // returns.
        initialize(context, localDB, true);
    }

    /**
     * when we pass false so it not check database existence
     */
    public DBEngine(Context context, DB localDB, boolean callInitial) {
        // With callInitial false nothing is opened, so open() must be called before any query or
        // write.
        initialize(context, localDB, callInitial);
    }

    private void initialize(Context context, DB localDB, boolean callInitial) {
        this.context = context;
        this.localDB = localDB;
        helper = new DBHelperX(context, null, localDB);
        // Each engine gets its own pool of up to 100 threads, which lasts until close() or
        // closeExecutorService() shuts it down.
        executor = Executors.newFixedThreadPool(100);

        if (callInitial)
            createorUpgradeDatabse();
    }

    /**
     * Only drops references, after which open() and every helper fail on null; it neither closes
     * sqdb nor stops the executor, so call close() first when those need releasing.
     */
    public void clear() {
        context = null;
        sqdb = null;
        helper = null;
        dbListener = null;
    }

    public void setDBListener(DBListener dblistener) {
        this.dbListener = dblistener;
    }

    /**
     * open the Database for insertion ,deletion and updation
     *
     * @throws SQLException
     */
    public void open() {
        // Each call replaces sqdb with the helper's writable database without closing the previous
        // handle.
        sqdb = helper.getWritableDatabase();
    }

    /**
     * close the database
     */
    public void close() {
        // shutdownNow interrupts running tasks and discards queued ones, so pending WithExecutor
        // writes are lost; running tasks get up to 2 seconds to finish before the handle closes.
        closeExecutorService();

        if (sqdb != null && sqdb.isOpen())
            sqdb.close();
    }

    public void closeExecutorService() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();

            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At close() of DBEngine");
            }
        }
    }

    /**
     * Returns the live handle or null; work done directly on it bypasses the engine's synchronized
     * methods.
     */
    public SQLiteDatabase getSqliteDB() {
        return sqdb;
    }

    /**
     * Copies the file named getDBName() in getDBPath() to the same name in getExractDBPath(),
     * replacing any earlier copy. Returns true only when the copy completes; a missing source or
     * an IOException gives false.
     */
    public boolean extract(Context context) {
        Log.d(DB.TAG, "Extract DB module Called");
        boolean status = false;

        File dbFile = new File(localDB.getDBPath(), localDB.getDBName());
        File backupFile = new File(localDB.getExractDBPath(), localDB.getDBName());

        // When the source file is absent nothing is written, and any earlier export stays in
        // place.
        if (dbFile.exists()) {
            try {
                if (backupFile.exists())
                    backupFile.delete();

                backupFile.createNewFile();

                copyDataBase(dbFile, backupFile);
                status = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At extract(...) of DBEngine");
            }
        }

        return status;
    }

    private static boolean hasBackUp = false;

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createorUpgradeDatabse() {
        // An existing file is used as is; otherwise it is opened through the helper, closed,
        // overwritten with the asset and opened again. Errors are only logged, so the engine can
        // end up without a usable database.
        boolean dbExist = checkDataBase();
        Log.d(DB.TAG, "Database Existence === " + dbExist);

        if (dbExist) {
            //Database already exists, just open it
            open();
        } else {
            //By calling this method and empty database will be created into the default system path of your application so we are gonna be able to overwrite that database with our database.
            try {
                open();
            } catch (SQLException e) {
                Log.e(e.getMessage() + " at open(database not open for writing)");
            }
            try {
                // Runs after the handle from open() is closed, writing the asset bytes over the
                // file at getDBPath() + getDBName().
                if (sqdb != null && sqdb.isOpen())
                    sqdb.close();
                // An asset with no matching name raises an IOException, which is logged below, and
                // open() then reopens whatever file the first open left.
                copyDataBase();
                Log.d(DB.TAG, "Database Copied");
            } catch (IOException e) {
                Log.e(e.getMessage() + " at open (Database not Copied)");
            }
            try {
                // If this open fails, sqdb still holds the handle closed above, so later queries
                // fail.
                open();
            } catch (SQLException e) {
                Log.e(e.getMessage() + " at open(database not open for writing)");
            }
        }
    }

    /**
     * Check whether the database is already exist to avoid re-copying the file each time you open the application.
     *
     * @return bool true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            // Path and name are joined with no separator, so this names a file inside getDBPath()
            // only when that path ends with one.
            String myPath = localDB.getDBPath() + localDB.getDBName();
            // Without a create flag, opening fails when no database file exists at that path; the
            // SQLiteException is logged and the method returns false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At CheckDataBase() of DBEngine");
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {
        // Try-with-resources closes both streams even if the copy throws; FileOutputStream
        // truncates the target first, so a failed copy can leave a partial file.
        try (InputStream myInput = context.getAssets().open(localDB.getDBName());
             OutputStream myOutput = new FileOutputStream(localDB.getDBPath() + localDB.getDBName())) {
            IOUtils.copy(myInput, myOutput);
        }
    }

    /**
     * Being static synchronized, it locks on the DBEngine class, so copies from every engine run
     * one at a time.
     */
    private static synchronized void copyDataBase(File sourceFile, File outFile) throws IOException {
        try (InputStream myInput = new FileInputStream(sourceFile);
             OutputStream myOutput = new FileOutputStream(outFile)) {
            IOUtils.copy(myInput, myOutput);
        }
    }

    /**
     * Column names are enum constants, so name() gives the column text, e.g.
     * StudyMaster.english_name.name() is "english_name"; the table name is kept in
     * Name.StudyMaster.
     */
    public static class Table {
        public static class Name {
            public static final String StudyMaster = "study_master";
        }

        public enum StudyMaster {
            id, english_name, hindi_name, english_description, hindi_description, study_start_date, study_end_date, status, add_date, modify_date
        }

    }

    /**
     * Null runnables are ignored. After close() the pool is shut down and execute throws
     * RejectedExecutionException. With many threads, queued tasks can run in any order.
     */
    public void executeWithExecutor(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }


    public synchronized void clear(String tableName, String whereClause) {
        try {
            // A null whereClause deletes every row; e.g. ("study_master", "status=0") runs delete
            // from study_master where status=0.
            getSqliteDB().execSQL("delete from " + tableName + (whereClause == null ? "" : (" where " + whereClause)));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At clear(...) of DBEngine.");
        }
    }

    public void clearWithExecutor(final String tableName, final String whereClause) {

        executeWithExecutor(new Runnable() {
            @Override
            public void run() {
                clear(tableName, whereClause);
            }
        });
    }

    /**
     * This overload is not synchronized, so the existence check and the write are separate steps;
     * the ContentValues overload holds the engine lock across both.
     */
    public void autoInsertUpdate(String tblname, HashMap<String, String> map, String where, String[] arg) {

        // Updates only when where is non-null and a matching row exists; otherwise inserts.
        if (where != null && hasRecord(tblname, where, arg)) {
            update(tblname, map, where, arg);
        } else {
            insert(tblname, map);
        }
    }

    public synchronized boolean autoInsertUpdate(String tableName, ContentValues vals, String where, String[] whereArgs) {
        long returnVal;

        if (where != null && hasRecord(tableName, where, whereArgs)) {
            returnVal = update(tableName, vals, where, whereArgs);
        } else {
            returnVal = insert(tableName, vals);
        }

        // True when the update changed at least one row or the insert gave a row id above 0; a
        // failed insert yields -1 or 0 and so false.
        return returnVal > 0;
    }

    /**
     * The boolean result is discarded because the work runs later on the pool.
     */
    public void autoInsertUpdateWithExecutor(final String tableName, final ContentValues vals, final String where, final String[] whereArgs) {

        executeWithExecutor(new Runnable() {
            @Override
            public void run() {
                autoInsertUpdate(tableName, vals, where, whereArgs);
            }
        });


    }

    private boolean hasRecord(String tblname, String where, String[] arg) {
        // Runs the full select only to count matches, and closes the cursor before returning.
        Cursor c = getSqliteDB().query(tblname, null, where, arg, null, null, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    /**
     * Returns the int in the first column of the first matching row, or 0 when nothing matches;
     * with select * that is the table's first column, so a stored 0 looks the same as no match.
     */
    public int isRecordExist(String tblname, String where, String[] arg) {
        int ret = 0;
        Cursor c = getSqliteDB().query(tblname, null, where, arg, null, null, null);

        if (c.getCount() > 0) {
            c.moveToNext();
            ret = c.getInt(0);
        }
        c.close();
        return ret;
    }

    /**
     * Returns the first column of the first row of any raw query; e.g. select count(*) from
     * study_master where status=? returns that count.
     */
    public int isRecordExist(String query, String[] arg) {
        int ret = 0;
        Cursor c = getSqliteDB().rawQuery(query, arg);

        if (c.getCount() > 0) {
            c.moveToNext();
            ret = c.getInt(0);
        }
        c.close();
        return ret;
    }


    /*Insertion in TABLE*/
    public long insert(String tblname, HashMap<String, String> info) {
        // Every map value goes in as a String.
        ContentValues vals = createContentValues(info);
        return insert(tblname, vals);
    }

    /**
     * Copies the cursor's current row, so the cursor must already be positioned on a row.
     */
    public long insert(String tblname, Cursor c) {
        ContentValues vals = createContentValues(c);
        return insert(tblname, vals);
    }

    public synchronized long insert(String tableName, ContentValues vals) {
        long returnVal = 0;

        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure; exceptions,
            // including the one raised when sqdb is null, leave 0.
            returnVal = getSqliteDB().insert(tableName, null, vals);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At insert(...) of DBEngine.");
        }

        return returnVal;
    }

    public void insertWithExecutor(final String tblname, final ContentValues vals) {

        executeWithExecutor(new Runnable() {
            @Override
            public void run() {
                insert(tblname, vals);
            }
        });
    }


    /*Update  in TABLE*/
    public int update(String tblname, HashMap<String, String> info, String where, String[] arg) {
        ContentValues vals = createContentValues(info);
        return update(tblname, vals, where, arg);
    }

    public synchronized int update(String tableName, ContentValues vals, String where, String[] arg) {
        int returnVal = 0;

        try {
            // Returns the number of rows changed, or 0 when an exception is caught.
            returnVal = getSqliteDB().update(tableName, vals, where, arg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At update(...) of DBEngine");
        }

        return returnVal;
    }


    /**
     * The changed-row count is discarded because the update runs later on the pool.
     */
    public void updateWithExecutor(final String tblname, final ContentValues vals, final String where, final String[] arg) {

        executeWithExecutor(new Runnable() {
            @Override
            public void run() {
                update(tblname, vals, where, arg);
            }
        });
    }


    /*Find  in TABLE*/
    public ArrayList<HashMap<String, String>> find(String sql, String[] arg) {
        ArrayList<HashMap<String, String>> infos = new ArrayList<HashMap<String, String>>();
        Cursor c = getSqliteDB().rawQuery(sql, arg);

        Log.d(DB.TAG, "HashMap Data Count ====> " + c.getCount());

        // An empty result skips the loop and returns an empty list, never null.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                HashMap<String, String> info = new HashMap<String, String>();
                String[] cols = c.getColumnNames();

                for (String col : cols) {
                    // SQL NULL is stored as "", so callers cannot tell NULL from an empty string;
                    // e.g. a row id=1, hindi_name=NULL becomes {id="1", hindi_name=""}.
                    info.put(col, c.getString(c.getColumnIndex(col)) != null ? c.getString(c.getColumnIndex(col)) : "");
                }
                c.moveToNext();
                infos.add(info);
            }
        }
        c.close();
        return infos;
    }


    public ArrayList<HashMap<String, String>> find(String tblname, String where, String[] arg, String other) {
        // other carries trailing clauses; e.g. ("study_master", "status=?", {"1"}, "order by id")
        // builds select * from study_master where status=? order by id.
        String sql = "select * from " + tblname + (where == null ? "" : (" where " + where)) + (other == null ? "" : (" " + other));
        return find(sql, arg);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor findCursor(String sql, String[] args) {
        return getSqliteDB().rawQuery(sql, args);
    }

    /**
     * Use for get max value of any integar column in the database
     *
     * @param targetTable
     * @param targetField
     * @param where
     * @return int
     */
    public int getMaxValue(String targetTable, String targetField, String where) {
        int maxVal = 0;
        // An aggregate query always returns one row; MAX over no rows is NULL, which getInt reads
        // as 0, so an empty match and a maximum of 0 both return 0.
        String query = "SELECT MAX(" + targetField + ") FROM " + targetTable;

        if (where != null) {
            query += " WHERE " + where;
        }

        Cursor c = findCursor(query, null);
        if (c.moveToNext()) {
            maxVal = c.getInt(0);
        }
        c.close();

        return maxVal;
    }

    /**
     * Use for get max value of any String column in the database
     *
     * @param targetTable
     * @param targetField
     * @param where
     * @return String
     */
    public String getStringMaxValue(String targetTable, String targetField, String where) {
        String maxVal = "";
        String query = "SELECT MAX(" + targetField + ") FROM " + targetTable;

        if (where != null) {
            query += " WHERE " + where;
        }

        Log.d(DB.TAG, "String Max Query === " + query);

        Cursor c = findCursor(query, null);
        if (c.moveToNext()) {
            // For text values MAX compares strings, so "9" beats "10"; with no matching rows
            // getString returns null, not the initial "".
            maxVal = c.getString(0);
        }
        c.close();

        return maxVal;
    }

    public Cursor findCursorForGivenColumn(String tableName, String[] columns, String where, String[] arg, String other) {

        // The columns are joined with ", " into the select list; e.g. {"id", "english_name"} gives
        // select id, english_name from the table.
        String columnNameString = StringUtils.join(columns, ", ");

        String sql = "select " + columnNameString + " from " + tableName + (where == null ? "" : (" WHERE " + where)) + (other == null ? "" : (" " + other));

        Cursor c = findCursor(sql, arg);
        return c;
    }

    /**
     * Use for get min value of any Integer column in the database
     *
     * @param targetTable
     * @param targetField
     * @param where
     * @return int
     */
    public int getMinValue(String targetTable, String targetField, String where) {
        int minVal = 0;
        String query = "SELECT MIN(" + targetField + ") FROM " + targetTable;

        if (where != null) {
            query += " WHERE " + where;
        }

        // As with getMaxValue, NULL from an empty match reads as 0, which looks the same as a real
        // minimum of 0.
        Cursor c = findCursor(query, null);
        if (c.moveToNext()) {
            minVal = c.getInt(0);
        }
        c.close();

        return minVal;
    }

    /**
     * Use for get min value of any String column in the database
     *
     * @param targetTable
     * @param targetField
     * @param where
     * @return String
     */
    public String getStringMinValue(String targetTable, String targetField, String where) {
        String minVal = "";
        String query = "SELECT MIN(" + targetField + ") FROM " + targetTable;

        if (where != null) {
            query += " WHERE " + where;
        }

        Log.d(DB.TAG, "String Min Query === " + query);

        Cursor c = findCursor(query, null);

        if (c.moveToNext()) {
            // With no matching rows MIN is NULL, so null is returned rather than "".
            minVal = c.getString(0);
        }
        c.close();

        return minVal;
    }

    /**
     * Use for get count with nay where condition
     *
     * @param targetTable
     * @param where
     * @return int
     */
    public int getCount(String targetTable, String where) {
        int minVal = 0;
        String query = "SELECT COUNT(*) FROM " + targetTable;

        if (where != null) {
            query += " WHERE " + where;
        }

        // COUNT(*) always gives one row, so 0 here means no rows matched.
        Cursor c = findCursor(query, null);
        if (c.moveToNext()) {
            minVal = c.getInt(0);
        }
        c.close();

        return minVal;
    }

    public Cursor findCursor(String tblname, String where, String[] arg, String other) {
        // Builds the same SQL as find with four arguments but returns the open cursor, which the
        // caller must close.
        String sql = "select * from " + tblname + (where == null ? "" : (" where " + where)) + (other == null ? "" : (" " + other));
        Cursor c = findCursor(sql, arg);
        return c;
    }

    /*createContentValues in DB Engine*/
    private ContentValues createContentValues(HashMap<String, String> infos) {
        ContentValues vals = new ContentValues();
        String[] keys = infos.keySet().toArray(new String[0]);

        for (String key : keys) {
            vals.put(key, infos.get(key));
        }

        return vals;
    }

    /**
     * Reads each column of the current row as text; NULL columns are put as null.
     */
    private ContentValues createContentValues(Cursor c) {
        ContentValues vals = new ContentValues();

        String[] keys = c.getColumnNames();

        for (String key : keys) {
            vals.put(key, c.getString(c.getColumnIndex(key)));
        }

        return vals;
    }
}
