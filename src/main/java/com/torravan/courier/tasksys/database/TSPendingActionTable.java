/*
 * Maps pending actions to and from the pending_actions SQLite table. The column enum supplies both
 * the column names and the CREATE TABLE body. getContentValues turns a TSPendingAction into a row,
 * storing its action and request JSON as byte blobs, and getProcessedData rebuilds both JSON
 * objects when it reads rows back. Task ids share one comma-joined text column:
 * getTaskUpdateContentValues writes it, and updateProcessingBundles splits it again to flag those
 * tasks as processing in a TaskContextManager. The where-clause builders embed user and task ids
 * as double-quoted literals with their quotes doubled.
 */
package com.torravan.courier.tasksys.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torravan.common.database.DBTable;
import com.torravan.common.utility.Log;
import com.torravan.courier.database.PendingActionsTable;
import com.torravan.courier.tasksys.context.TaskContextManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local database table that stores pending actions together with the web requests
 * that still have to be submitted to the server.
 */
public class TSPendingActionTable extends DBTable {
    /**
     * Declaration order of the constants is the column order used by getColumns and
     * getCreateTableSql, and each constant's getType supplies that column's SQL type text.
     */
    public enum TSOfflineActionColumns {
        id {
            @Override
            public String getType() {
                return "INTEGER PRIMARY KEY";
            }
        },
        user_id {
            @Override
            public String getType() {
                return "VARCHAR(255) NOT NULL";
            }
        },
        task_ids {
            @Override
            public String getType() {
                return "TEXT";
            }
        },
        action_model {
            @Override
            public String getType() {
                return "BLOB";
            }
        },
        request_model {
            @Override
            public String getType() {
                return "BLOB";
            }
        },
        /**
         * Holds epoch milliseconds taken when the row values were built, not a formatted date.
         */
        timestamp {
            @Override
            public String getType() {
                return "TIMESTAMP";
            }
        };

        public abstract String getType();
    }

    @Override
    public int getColumnCount() {
        return TSOfflineActionColumns.values().length;
    }

    /**
     * Returns the enum constant names in declaration order, so the result lines up with
     * getCreateTableSql.
     */
    @Override
    public String[] getColumns() {
        TSOfflineActionColumns[] columns = TSOfflineActionColumns.values();
        String[] vals = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            vals[i] = columns[i].toString();
        }
        return vals;
    }

    /**
     * Builds only the table name and column list, for example "`pending_actions` ( `id` INTEGER
     * PRIMARY KEY, `user_id` VARCHAR(255) NOT NULL, ... ) ", and TaskSystemDB prepends "CREATE
     * TABLE IF NOT EXISTS ".
     */
    @Override
    public String getCreateTableSql() {
        TSOfflineActionColumns[] columnsModel = TSOfflineActionColumns.values();
        String query = "`" + getTableName() + "` ( ";
        for (int i = 0; i < columnsModel.length; i++) {
            TSOfflineActionColumns column = columnsModel[i];
            query += "`" + column + "` " + column.getType() + ", ";
        }
        // Cuts the ", " that follows the last column, so the list does not end in a dangling
        // comma.
        query = query.substring(0, query.length() - 2);
        query += " ) ";
        return query;
    }

    @Override
    public String getTableName() {
        return "pending_actions";
    }


    /**
     * The id column is left out, so SQLite assigns it through the INTEGER PRIMARY KEY rowid. Both
     * blobs are the default-charset bytes of the JSON text, which getPendingAction decodes with
     * new String before parsing.
     */
    public ContentValues getContentValues(TSPendingAction pendingAction) {
        ContentValues values = new ContentValues();
        values.put(TSOfflineActionColumns.user_id.toString(), pendingAction.userId);
        values.put(TSOfflineActionColumns.task_ids.toString(), pendingAction.taskIds);
        values.put(TSOfflineActionColumns.action_model.toString(), pendingAction.getActionJson().toString().getBytes());
        values.put(TSOfflineActionColumns.request_model.toString(), pendingAction.request.toString().getBytes());
        values.put(TSOfflineActionColumns.timestamp.toString(), Calendar.getInstance().getTimeInMillis());
        return values;
    }

    /**
     * Prefixes every id with a comma and then drops the first character, so ["a","b"] becomes
     * ",a,b" and then "a,b". An empty list stores an empty string.
     */
    public ContentValues getTaskUpdateContentValues(ArrayList<String> taskIds) {
        StringBuilder taskIdStr = new StringBuilder();
        for (String taskId : taskIds) {
            taskIdStr.append("," + taskId);
        }
        ContentValues values = new ContentValues();
        if (taskIdStr.length() > 0) {
            taskIdStr = taskIdStr.deleteCharAt(0);
        }
        values.put(TSOfflineActionColumns.task_ids.toString(), taskIdStr.toString());
        return values;
    }

    /**
     * Reads onward from the cursor's current position. A row that fails to rebuild is logged and
     * skipped, so the list can be shorter than the cursor.
     */
    public ArrayList<TSPendingAction> getProcessedData(Cursor c) {
        ArrayList<TSPendingAction> pendingActions = new ArrayList<TSPendingAction>();
        while (c.moveToNext()) {
            try {
                pendingActions.add(getPendingAction(c));
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getProcessedData(...) of PendingActionsTable");
            }
        }
        return pendingActions;
    }

    /**
     * Any exception, whether from a bad column index, a null blob or invalid JSON, is logged and
     * rethrown as a NullPointerException carrying the original message. getProcessedData catches
     * that exception for each row.
     */
    private TSPendingAction getPendingAction(Cursor c) throws NullPointerException {
        TSPendingAction pendingAction = null;
        String error = null;
        try {
            String userId = c.getString(
                    c.getColumnIndex(TSOfflineActionColumns.user_id.toString()));
            String taskIds = c.getString(
                    c.getColumnIndex(TSOfflineActionColumns.task_ids.toString()));
            String actionJson = new String(c.getBlob(
                    c.getColumnIndex(TSOfflineActionColumns.action_model.toString())));
            String requestJson = new String(c.getBlob(
                    c.getColumnIndex(TSOfflineActionColumns.request_model.toString())));
            pendingAction = new TSPendingAction(userId, taskIds,
                    new JSONObject(actionJson), new JSONObject(requestJson));
        } catch (JSONException e) {
            e.printStackTrace();
            error = e.getMessage();
            Log.e(e.getMessage() + " at getPendingAction(...) of PendingActionsTable");
        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage();
            Log.e(e.getMessage() + " at getPendingAction(...) of PendingActionsTable");
        }
        // pendingAction stays null exactly when a catch branch ran, so this check turns every
        // failure into a single exception type.
        if (pendingAction == null) {
            throw new NullPointerException(error);
        }
        return pendingAction;

    }

    /**
     * Splits each row's task_ids text on commas, so a row holding "a,b" marks tasks a and b as
     * processing.
     */
    public void updateProcessingBundles(Cursor c, TaskContextManager taskContextManager) {
        while (c.moveToNext()) {
            String taskId = c.getString(
                    c.getColumnIndex(TSOfflineActionColumns.task_ids.toString()));
            taskContextManager.setProcessingStatus(taskId.split(","), true);
        }
    }

    /**
     * Produces text such as task_ids = "a,b" AND user_id = "u". The task value is compared with
     * the whole stored comma-joined string, not with one element of it. The user column name is
     * taken from PendingActionsTable.PendingActionsColumns.
     */
    public String getWhereClause(String taskId, String userId) {
        return TSOfflineActionColumns.task_ids + " = \"" + escapeQuotes(taskId) + "\" AND " +
                PendingActionsTable.PendingActionsColumns.user_id + " = \"" + escapeQuotes(userId) + "\"";
    }

    public String getUserWhereClause(String userId) {
        return PendingActionsTable.PendingActionsColumns.user_id + " = \"" + escapeQuotes(userId) + "\"";
    }

    // Doubles quote characters so the value cannot leave its quoted literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

}
