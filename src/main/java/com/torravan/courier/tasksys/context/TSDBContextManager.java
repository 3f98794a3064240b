/*
 * Holds one process-wide, lazily built DBEngine over TaskSystemDB, created from the application
 * context, and passes the task system's table reads and writes through it. Reads hand a cursor to
 * a listener and close it once the listener returns; writes come in direct forms and in forms run
 * on the engine's executor. shutDown closes the engine and drops the instance, so the next
 * getContext builds a fresh one; shutDownExecutor stops only the executor. reset clears the
 * bucket, bundle and task tables when an instance already exists.
 */
package com.torravan.courier.tasksys.context;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torravan.common.database.DB;
import com.torravan.common.database.DBEngine;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.courier.tasksys.database.TSBucketTable;
import com.torravan.courier.tasksys.database.TSBundleTable;
import com.torravan.courier.tasksys.database.TSTaskTable;
import com.torravan.courier.tasksys.database.TaskSystemDB;

public class TSDBContextManager {
    /**
     * Created by getContext on first use and set back to null by shutDown.
     */
    private static TSDBContextManager _sharedMySingleton = null;
    private DBEngine dbEngine;
    private Context context;

    public static TSDBContextManager getContext() {
        if (_sharedMySingleton == null) {
            _sharedMySingleton = new TSDBContextManager(ApplicationManager.getInstacne().getApplicationContext());
        }
        return _sharedMySingleton;
    }

    private TSDBContextManager(Context context) {
        this.context = context;
        DB localDB = new TaskSystemDB(context);
        this.dbEngine = new DBEngine(context, localDB);
    }

    /**
     * Delegates to the engine with the stored application context.
     */
    public void extractDB() {
        dbEngine.extract(context);
    }

    /**
     * Stops the engine's executor but keeps the instance, so the direct, non-executor methods
     * still go to the same engine.
     */
    public static void shutDownExecutor() {
        if (_sharedMySingleton != null) {
            _sharedMySingleton.dbEngine.closeExecutorService();
        }
    }

    public static void shutDown() {
        if (_sharedMySingleton != null) {
            _sharedMySingleton.dbEngine.close();
            _sharedMySingleton = null;
        }
    }

    /**
     * Does nothing when no instance exists; it never creates one only to clear it.
     */
    public static void reset() {
        if (_sharedMySingleton != null) {
            _sharedMySingleton.clear(new TSBucketTable().getTableName());
            _sharedMySingleton.clear(new TSBundleTable().getTableName());
            _sharedMySingleton.clear(new TSTaskTable().getTableName());
        }
    }

    /**
     * Each call starts a new thread that takes the same lock on this manager as getData, so
     * background and direct queries run one at a time. The cursor is closed right after
     * onQueryExecuted returns, so the listener must read every row it needs inside the callback.
     */
    public void getDataInBackground(final String tableName, final String where, final DBTaskContextManagerListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (TSDBContextManager.this) {
                    Cursor cursor = dbEngine.findCursor(tableName, where, null, null);
                    if (listener != null) {
                        listener.onQueryExecuted(cursor);
                    }
                    cursor.close();
                }
            }
        });
        thread.start();
    }

    /**
     * Same as getDataInBackground but on the caller's thread, which blocks while another query
     * holds the lock.
     */
    public void getData(final String tableName, final String where, final DBTaskContextManagerListener listener) {
        synchronized (this) {
            Cursor cursor = dbEngine.findCursor(tableName, where, null, null);
            if (listener != null) {
                listener.onQueryExecuted(cursor);
            }
            cursor.close();
        }
    }

    public void executeWithExecutor(Runnable executor) {
        dbEngine.executeWithExecutor(executor);
    }

    public boolean autoAddUpdate(String tableName, ContentValues vals, String where) {
        return dbEngine.autoInsertUpdate(tableName, vals, where, null);
    }

    public void autoAddUpdateWithExecutor(String tableName, ContentValues vals, String where) {
        dbEngine.autoInsertUpdateWithExecutor(tableName, vals, where, null);
    }

    public long update(String tableName, ContentValues vals, String where) {
        return dbEngine.update(tableName, vals, where, null);
    }

    public void updateWithExecutor(String tableName, ContentValues vals, String where) {
        dbEngine.updateWithExecutor(tableName, vals, where, null);
    }

    public long insert(String tableName, ContentValues vals) {
        return dbEngine.insert(tableName, vals);
    }

    public void insertWithExecutor(String tableName, ContentValues vals) {
        dbEngine.insertWithExecutor(tableName, vals);
    }

    public void remove(String tableName, String where) {
        dbEngine.clear(tableName, where);
    }

    public void removeWithExecutor(String tableName, String where) {
        dbEngine.clearWithExecutor(tableName, where);
    }

    public boolean isRecordExist(String tableName, String where) {
        // True when the engine's count for the filter is above zero.
        return dbEngine.isRecordExist(tableName, where, null) > 0;
    }

    /**
     * Passes no where clause to the engine's clear for the given table.
     */
    public void clear(String tableName) {
        dbEngine.clear(tableName, null);
    }

    /**
     * Receives the query cursor, which is only open for the duration of the call.
     */
    public interface DBTaskContextManagerListener {
        void onQueryExecuted(Cursor cursor);
    }
}
