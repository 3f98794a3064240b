package com.torravan.courier.tasksys.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torravan.common.database.DBTable;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.ASyncBundlesResponse;
import com.torravan.common.model.tasksys.bundle.BundleCollection;
import com.torravan.common.utility.Log;
import com.torravan.courier.tasksys.context.TSDBContextManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache table with one row per bundle, keyed by bundle id and grouped by bucket id. The serialized
 * model is kept as a blob.
 */
public class TSBundleTable extends DBTable {

    public TSBundleTable() {
    }

    /**
     * Reads from the cursor's current position and does not close it. Undecodable rows are logged
     * and skipped, and an empty collection is returned when none remain.
     */
    public BundleCollection getBundleCollection(Cursor cursor) {
        ArrayList<ABundle> bundles = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                String cacheData = new String(cursor.getBlob(cursor.getColumnIndex(TSBundleColumns.cache_model.toString())));
                bundles.add(new ABundle(new JSONObject(cacheData), false));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getBundleCollection(...) of TSBundleTable");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getBundleCollection(...) of TSBundleTable");
            }
        }
        return new BundleCollection(bundles);
    }

    /**
     * Caches the given collection of Bundles into the specified table
     *
     * @param syncBundlesResponse The collection of bundles to show records
     * @return The status of operation, whether it is successful or not.
     */
    public boolean cacheBundleCollection(ASyncBundlesResponse syncBundlesResponse, String bucketId,
        TSDBContextManager dbContextManager) {
        // Returns true whenever both arguments are non-null, regardless of how each write turns
        // out.
        boolean status = false;
        if (syncBundlesResponse != null && dbContextManager != null) {

            status = true;
            // Deletions are queued first, then updates to changed bundles, then inserts of created
            // ones.
            removeBundles(syncBundlesResponse.deletedBundles, dbContextManager);

            for (ABundle bundle: syncBundlesResponse.changedBundles) {
                updateCacheBundle(bundle, dbContextManager);
            }

            for (ABundle bundle: syncBundlesResponse.createdBundles) {
                cacheBundle(bundle, dbContextManager);
            }
        }
        return status;
    }

    /**
     * Writes nothing and returns false when the bundle has no model data. The model data is
     * cleared after being copied.
     */
    public boolean cacheBundle(ABundle bundle, TSDBContextManager dbContextManager) {
        boolean status = false;
        if(bundle.haveModelData()) {
            dbContextManager.insertWithExecutor(getTableName(), getBundleContent(bundle));
            bundle.clearModelData();
            status = true;
        }
        return status;
    }

    /**
     * Add-or-update matched on bundle id. Unlike cacheBundle, a plain insert, this does not run
     * into the UNIQUE bundle_id constraint for an id already stored.
     */
    public boolean smartCacheBundle(ABundle bundle, TSDBContextManager dbContextManager) {
        boolean status = false;
        if (bundle.haveModelData()) {
            dbContextManager.autoAddUpdateWithExecutor(getTableName(), getBundleContent(bundle), getBundleWhereClause(bundle.bundleId));
            bundle.clearModelData();
            status = true;
        }

        return status;
    }

    /**
     * Matches only on bundle id. Bundles without model data are skipped and false is returned.
     */
    public boolean updateCacheBundle(ABundle bundle, TSDBContextManager dbContextManager) {
        boolean status = false;

        if (bundle.haveModelData()) {
            dbContextManager.updateWithExecutor(getTableName(), getBundleContent(bundle), getBundleWhereClause(bundle.bundleId));
            bundle.clearModelData();
            status = true;
        }

        return status;
    }

    /**
     * Runs the delete directly instead of queuing it on the executor.
     */
    public void removeBundleWithoutExecutor(ABundle bundle, TSDBContextManager dbContextManager) {
        dbContextManager.remove(getTableName(), getBundleWhereClause(bundle.bundleId));
    }

    public void removeBundles(List<String> deletedBundles, TSDBContextManager dbContextManager) {
        // An empty list gives "bundle_id IN ()", which SQLite accepts and which matches no row.
        dbContextManager.removeWithExecutor(getTableName(), getBundleIdWhereInClause(deletedBundles));
    }

    /**
     * Converts the given bundle model into a parameter that can be used to insert/update
     * the database queries.
     *
     * @param bundle the bundle model that needs to be inserted into the database
     * @return the ContentValues object which contains the bundle to be inserted
     */
    public ContentValues getBundleContent(ABundle bundle) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TSBundleColumns.bucket_id.toString(), bundle.bucketId);
        contentValues.put(TSBundleColumns.bundle_id.toString(), bundle.bundleId);
        contentValues.put(TSBundleColumns.cache_model.toString(), bundle.getModelData());
        // Local write time in epoch milliseconds.
        contentValues.put(TSBundleColumns.timestamp.toString(), Calendar.getInstance().getTimeInMillis());
        return contentValues;
    }

    /**
     * Escapes double quotes so the value stays inside its double-quoted SQL literal.
     */
    private static String escape(String value) {
        // Doubles each double quote, so a"b becomes a""b. String.valueOf turns a null value into
        // the text "null".
        return String.valueOf(value).replace("\"", "\"\"");
    }

    public String getWhereClause(String bucketId) {
        return TSBundleColumns.bucket_id + " = \"" + escape(bucketId) + "\"";
    }

    public String getBundleWhereClause(String bundleId) {
        return TSBundleColumns.bundle_id + " = \"" + escape(bundleId) + "\"";
    }

    /**
     * Example: ["x","y"] gives bundle_id IN ("x","y"). Deleting the first character strips the
     * leading comma.
     */
    public String getBundleIdWhereInClause(List<String> bundleIds) {
        StringBuilder builder = new StringBuilder();

        for (String bundleId : bundleIds) {
            builder.append(",\"" + escape(bundleId) + "\"");
        }

        if(builder.length() > 0) builder.deleteCharAt(0);

        return TSBundleColumns.bundle_id + " IN (" + builder.toString() + ")";
    }

    /**
     * Same form as getBundleIdWhereInClause, but the ids are taken from the bundles.
     */
    public String getBundleWhereInClause(List<ABundle> bundles) {
        StringBuilder builder = new StringBuilder();

        for (ABundle bundle : bundles) {
            builder.append(",\"" + escape(bundle.bundleId) + "\"");
        }

        if(builder.length() > 0) builder.deleteCharAt(0);

        return TSBundleColumns.bundle_id + " IN (" + builder.toString() + ")";
    }

    /**
     * Returns the name of the table used for caching the data.
     *
     * @return the name of the table of which the object wants to use.
     */
    @Override
    public String getTableName() {
        return "bundles";
    }

    /**
     * Returns the complete SQL statement to create a table while initialising the database.
     * Columns are listed based on the enum TSBundleColumns.
     *
     * @return the SQL statement for creating a table.
     */
    @Override
    public String getCreateTableSql() {
        // The result has no CREATE TABLE keyword, only the quoted table name and column list
        // ending in " ) ".
        TSBundleColumns columnsModel[] = TSBundleColumns.values();
        String query = "`" + getTableName() + "` ( ";

        for (int i = 0; i < columnsModel.length; i++) {
            TSBundleColumns column = columnsModel[i];
            query += "`" + column + "` " + column.getType() + ", ";
        }

        // removes the last comma and appends them with the closing bracket.
        query = query.substring(0, query.length() - 2);

        return query + " ) ";
    }

    /**
     * Returns all the columns associated with this table.
     *
     * @return collection of all table columns.
     */
    @Override
    public String[] getColumns() {
        TSBundleColumns[] columns = TSBundleColumns.values();
        String vals[] = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            vals[i] = columns[i].toString();
        }
        return vals;
    }

    /**
     * Returns the number of columns of this table.
     *
     * @return the number of columns.
     */
    @Override
    public int getColumnCount() {
        return TSBundleColumns.values().length;
    }

    /**
     * A generic class that would allow the calling object to have access
     * to the list of columns under this table.
     */
    public enum TSBundleColumns {
        id {
            @Override
            public String getType() {
                return "INTEGER PRIMARY KEY";
            }
        },
        bucket_id {
            @Override
            public String getType() {
                return "VARCHAR(255) NOT NULL";
            }
        },
        bundle_id {
            @Override
            public String getType() {
                return "VARCHAR(255) NOT NULL UNIQUE";
            }
        },
        cache_model {
            @Override
            public String getType() {
                return "BLOB";
            }
        },
        timestamp {
            @Override
            public String getType() {
                return "TIMESTAMP";
            }
        };
        /**
         * Returns the SQL type of the column.
         *
         * @return the type of the column.
         */
        public abstract String getType();

    }
}
