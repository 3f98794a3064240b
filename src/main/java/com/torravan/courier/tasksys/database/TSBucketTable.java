package com.torravan.courier.tasksys.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torravan.common.database.DBTable;
import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bucket.BucketCollection;
import com.torravan.common.utility.Log;
import com.torravan.courier.tasksys.context.TSDBContextManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache table with one row per bucket. The bucket's serialized model is kept as a blob, together
 * with the time it was written.
 */
public class TSBucketTable extends DBTable {

    public TSBucketTable() {
    }

    /**
     * Reads every row from the cursor's current position onward and does not close the cursor.
     * Rows that fail to decode are logged and skipped.
     */
    public BucketCollection getBucketCollection(Cursor cursor) {
        JSONArray bucketsArr = new JSONArray();
        BucketCollection bucketCollection = new BucketCollection();
        while (cursor.moveToNext()) {
            try {
                // The blob is decoded with the platform default charset.
                String cacheData = new String(cursor.getBlob(cursor.getColumnIndex(TSBucketColumns.cache_model.toString())));
                bucketsArr.put(new JSONObject(cacheData));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getBucketCollection(...) of TSBucketTable");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getBucketCollection(...) of TSBucketTable");
            }
        }

        // When no row decodes, the empty default collection is returned instead of null.
        if(bucketsArr.length() > 0) {
            bucketCollection = new BucketCollection(bucketsArr, false);
        }
        return bucketCollection;
    }

    /**
     * Caches the given collection of buckets into the specified table
     *
     * @param bucketCollection The collection of buckets to show records
     * @return The status of operation, whether it is successful or not.
     */
    public boolean cacheBucketCollection(BucketCollection bucketCollection, TSDBContextManager dbManager) {
        // Returns true whenever both arguments are non-null, whatever the individual inserts do.
        boolean status = false;
        if (bucketCollection != null && dbManager != null) {
            status = true;
            // The whole table is cleared first, so afterwards it holds only this collection.
            // Buckets without model data lose their earlier cached row.
            dbManager.clear(getTableName());
            // iterate over the collection and insert the records one by one.
            for (ABucket bucket : bucketCollection.buckets) {
                if (bucket.haveModelData()) {
                    dbManager.insertWithExecutor(getTableName(), getBucketContent(bucket));
                    // The model data is dropped once it has been copied into the ContentValues.
                    bucket.clearModelData();
                }
            }
        }
        return status;
    }

    /**
     * Converts the given bucket model into a parameter that can be used to insert/update
     * the database queries.
     *
     * @param bucket the bucket model that needs to be inserted into the database
     * @return the ContentValues object which contains the bucket to be inserted
     */
    public ContentValues getBucketContent(ABucket bucket) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TSBucketColumns.bucket_id.toString(), bucket.id);
        contentValues.put(TSBucketColumns.cache_model.toString(), bucket.getModelData());
        // Local write time in epoch milliseconds, not a server time.
        contentValues.put(TSBucketColumns.timestamp.toString(), Calendar.getInstance().getTimeInMillis());
        return contentValues;
    }

    /**
     * Returns the name of the table used for caching the data.
     *
     * @return the name of the table of which the object wants to use.
     */
    @Override
    public String getTableName() {
        return "buckets";
    }

    /**
     * Returns the complete SQL statement to create a table while initialising the database.
     * Columns are listed based on the enum TSBucketColumns.
     *
     * @return the SQL statement for creating a table.
     */
    @Override
    public String getCreateTableSql() {

        TSBucketColumns columnsModel[] = TSBucketColumns.values();
        // The result has no CREATE TABLE keyword, only the name and column list. Example:
        // "`buckets` ( `id` INTEGER PRIMARY KEY, `bucket_id` VARCHAR(255) NOT NULL UNIQUE, ... )
        // ".
        String query = "`" + getTableName() + "` ( ";

        for (int i = 0; i < columnsModel.length; i++) {
            TSBucketColumns column = columnsModel[i];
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

        TSBucketColumns[] columns = TSBucketColumns.values();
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
        return TSBucketColumns.values().length;
    }

    /**
     * A generic class that would allow the calling object to have access
     * to the list of columns under this table.
     */
    public enum TSBucketColumns {
        id {
            @Override
            public String getType() {
                return "INTEGER PRIMARY KEY";
            }
        },

        bucket_id {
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
