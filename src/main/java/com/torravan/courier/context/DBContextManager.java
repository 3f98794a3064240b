package com.torravan.courier.context;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torravan.common.database.DB;
import com.torravan.common.database.DBEngine;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.courier.database.RUCourier;

/**
 * <p>
 * The DBContext Class is the Manager class for the SQLite Database Engine. This is where the
 * DBEngine object is created and its life cycle is managed. From this context the developer
 * should be allowed to get and set data from the database.
 * </p>
 */
public class DBContextManager {

    private static DBContextManager _sharedMySingleton;

    private Context context;

    private DBEngine dbEngine;

    /**
     * The static method to get the Database Context Manager.
     * 
     * @return the Database context manager for the SQLite Engine.
     */
    public static DBContextManager getContext() {
        // Built on first use from the application context. After shutDown() the next call builds a
        // new manager with a new engine.
        if (_sharedMySingleton == null)
            _sharedMySingleton = new DBContextManager(ApplicationManager.getInstacne().getApplicationContext());

        return _sharedMySingleton;
    }

    /**
     * Private constructor for the context manager.
     * 
     * @param context
     *            The application context used to open the database.
     */
    private DBContextManager(Context context) {
        this.context = context;

        // The RUCourier definition is handed to the engine, and the engine is the only thing this
        // class closes.
        DB localDB = new RUCourier(context);

        dbEngine = new DBEngine(context, localDB);
    }

    /**
     * Extract the database content using the database engine.
     */
    public void extractDB() {
        dbEngine.extract(context);
    }

    /**
     * Shutdown the Database Executor Service.
     */
    public static void shutDownExecutor() {
        // Only the executor is closed here. The singleton stays in place; only shutDown() drops
        // it.
        if (_sharedMySingleton != null) {
            _sharedMySingleton.dbEngine.closeExecutorService();
        }
    }

    /**
     * Shutdown the DB Context and close the database object.
     */
    public static void shutDown() {
        // The engine is closed before the reference is dropped. The next getContext() then builds
        // a fresh engine rather than returning a closed one.
        if (_sharedMySingleton != null) {
            _sharedMySingleton.dbEngine.close();
            _sharedMySingleton = null;
        }
    }

    /**
     * Reset the DB Context by closing the database engine and dropping the singleton.
     */
    private void reset() {
        dbEngine.close();
        _sharedMySingleton = null;
    }

    /**
     * This is the delegate of the DBContext Manager. This can listen for changes to the database.
     */
    public interface DBJobContextManagerListener {
        /**
         * The database query has been executed and the cursor has returned with data;
         * 
         * @param c
         *            The cursor object that contains the result information.
         */
        public void onQueryExecuted(Cursor c);
    }

    /**
     * Get the data information about different tables in the database file.
     * 
     * @param tableName
     *            The table name that needs to be queried.
     * @param where
     *            The where clause used to filter the rows.
     * @param listener
     *            The listener information that needs to invoked when the table query has been
     *            completed.
     */
    public void getData(final String tableName, final String where, final DBJobContextManagerListener listener) {
        // Every call starts its own thread, so the listener never runs on the caller's thread.
        // Queries serialise on this manager's monitor. A listener that calls getData again starts
        // a thread that waits until this one releases the lock.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (DBContextManager.this) {
                    Cursor cursor = dbEngine.findCursor(tableName, where, null, null);

                    if (listener != null)
                        listener.onQueryExecuted(cursor);

                    // The cursor is closed as soon as the listener returns. Listeners must read
                    // what they need before returning and must not keep the cursor. With a null
                    // listener the query still runs and is closed.
                    cursor.close();
                }
            }
        }).start();
    }

    public void executeWithExecutor(Runnable command) {
        dbEngine.executeWithExecutor(command);
    }

    /**
     * Automatically add or update the table data information on the database. If the table value
     * exists then an update will be performed based on the where clause value.
     * 
     * @param tableName
     *            The table name that needs to be updated.
     * @param vals
     *            The content values that needs to set or update.
     * @param where
     *            The where clause to check if value exists.
     * @return the result reported by the database engine.
     */
    public boolean autoAddUpdate(String tableName, ContentValues vals, String where) {
        return dbEngine.autoInsertUpdate(tableName, vals, where, null);
    }

    /**
     * Update the table data information on the database.
     * 
     * @param tableName
     *            The table name that needs to be updated.
     * @param vals
     *            The content values that needs to update the current value.
     * @param where
     *            The where clause to check if value exists and if it should be updated.
     * @return the result reported by the database engine.
     */
    public long update(String tableName, ContentValues vals, String where) {
        return dbEngine.update(tableName, vals, where, null);
    }

    /**
     * Insert a new table row entry  information on the database.
     * 
     * @param tableName
     *            The table name that needs to be inserted.
     * @param vals
     *            The content values that needs to insert as a new value.
     *            
     * @return the result reported by the database engine.
     */
    public long insert(String tableName, ContentValues vals) {
        return dbEngine.insert(tableName, vals);
    }
    
    /**
     * Insert a new table row entry  information on the database using an Executor service.
     * 
     * @param tableName
     *            The table name that needs to be inserted.
     * @param vals
     *            The content values that needs to insert as a new value.
     */
    public void insertWithExecutor(String tableName, ContentValues vals) {
        dbEngine.insertWithExecutor(tableName, vals);
    }

    /**
     * Update the table data information on the database using an Executor service.
     * 
     * @param tableName
     *            The table name that needs to be updated.
     * @param vals
     *            The content values that needs to update the current value.
     * @param where
     *            The where clause to check if value exists and if it should be updated.
     */
    public void updateWithExecutor(String tableName, ContentValues vals, String where) {
        dbEngine.updateWithExecutor(tableName, vals, where, null);
    }

    /**
     * Check if a record exists in the database table.
     * 
     * @param tableName
     *            The table name to check for information.
     * @param where
     *            The where clause to check if the record is in the database.
     * @return true or false
     */
    public boolean isRecordExist(String tableName, String where) {
        // True only when the engine reports a count above zero.
        return dbEngine.isRecordExist(tableName, where, null) > 0;
    }

    /**
     * Remove an entry from the table.
     * 
     * @param tableName
     *            The table name that needs to be deleted.
     * @param where
     *            The where clause to check if the value exists and deleted.
     */
    public void remove(String tableName, String where) {
        dbEngine.clear(tableName, where);
    }

    /**
     * Remove an entry from the table. using an Executor Service.
     * 
     * @param tableName
     *            The table name that needs to be deleted.
     * @param where
     *            The where clause to check if the value exists and deleted.
     */
    public void removeWithExecutor(String tableName, String where) {
        dbEngine.clearWithExecutor(tableName, where);
    }

    /**
     * Clear all the values for a table.
     * 
     * @param tableName
     *            The table name that needs to be deleted.
     */
    public void clear(String tableName) {
        // Same engine call as remove(), with a null where clause.
        dbEngine.clear(tableName, null);
    }
}
