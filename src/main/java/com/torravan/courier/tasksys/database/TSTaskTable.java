/*
 * Caches task-system tasks in the tasks SQLite table, one row per task id, with each task's model
 * data stored as a blob. cacheTasks applies a sync response by deleting, then updating, then
 * inserting, each step through the TSDBContextManager executor methods. getTaskList turns cached
 * rows back into ATSTask objects. Every write builds its row with getTaskContent before calling
 * clearModelData on the task, and tasks without model data are not written.
 */
package com.torravan.courier.tasksys.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torravan.common.database.DBTable;
import com.torravan.common.model.tasksys.tasks.ASyncTasksResponse;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Log;
import com.torravan.courier.tasksys.context.TSDBContextManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSTaskTable extends DBTable {
    /**
     * Declaration order sets the column order for getColumns and getCreateTableSql. task_id is
     * UNIQUE, so a second row with an already cached task id breaks that constraint, whereas
     * smartCacheTask addresses the existing row by task_id.
     */
    public enum TSTaskColumns {
        id {
            @Override
            public String getType() {
                return "INTEGER PRIMARY KEY";
            }
        },
        bundle_id {
            @Override
            public String getType() {
                return "VARCHAR(255) NOT NULL";
            }
        },
        task_id {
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

        public abstract String getType();
    }

    /**
     * Parses each row's cache_model blob as JSON. Rows whose blob is null or not valid JSON are
     * logged and skipped, so the list can be shorter than the cursor.
     */
    public ArrayList<ATSTask> getTaskList(Cursor c) {
        ArrayList<ATSTask> tastList = new ArrayList<ATSTask>();
        while (c.moveToNext()) {
            try {
                String modelJson = new String(c.getBlob(
                        c.getColumnIndex(TSTaskColumns.cache_model.toString())));
                tastList.add(new ATSTask(new JSONObject(modelJson), false));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getTaskList(...) of TSTaskTable");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getTaskList(...) of TSTaskTable");
            }
        }
        return tastList;
    }


    // Global Methods
    public boolean cacheTasks(ASyncTasksResponse response, TSDBContextManager dbContextManager) {
        if (response != null && dbContextManager != null) {
            // Deletions run before updates and inserts, so a task listed both as deleted and as
            // created ends up cached.
            removeTasks(response.deletedTasks, dbContextManager);
            for (ATSTask task : response.updatedTasks) {
                updateCacheTask(task, dbContextManager);
            }
            for (ATSTask task : response.createdTasks) {
                cacheTask(task, dbContextManager);
            }
            return true;
        }
        return false;
    }

    /**
     * getTaskContent reads getModelData, so it has to run before clearModelData empties the task.
     * The method returns false and writes nothing when the task has no model data.
     */
    public boolean cacheTask(ATSTask task, TSDBContextManager dbContextManager) {
        if (task.haveModelData()) {
            dbContextManager.insertWithExecutor(getTableName(), getTaskContent(task));
            task.clearModelData();
            return true;
        }
        return false;
    }

    /**
     * Hands the row and a task_id clause to autoAddUpdateWithExecutor, so one call covers both a
     * new task and an already cached one.
     */
    public boolean smartCacheTask(ATSTask task, TSDBContextManager dbContextManager) {
        if (task.haveModelData()) {
            dbContextManager.autoAddUpdateWithExecutor(getTableName(), getTaskContent(task), getTaskWhereClause(task.id));
            task.clearModelData();
            return true;
        }
        return false;
    }

    /**
     * Targets the row whose task_id equals task.id, through getTaskWhereClause.
     */
    public boolean updateCacheTask(ATSTask task, TSDBContextManager dbContextManager) {
        if (task.haveModelData()) {
            dbContextManager.updateWithExecutor(getTableName(), getTaskContent(task), getTaskWhereClause(task.id));
            task.clearModelData();
            return true;
        }
        return false;
    }

    /**
     * Deletes every listed id with a single IN clause built by getTaskIdWhereInClause.
     */
    public void removeTasks(List<String> taskIds, TSDBContextManager dbContextManager) {
        dbContextManager.removeWithExecutor(getTableName(), getTaskIdWhereInClause(taskIds));
    }

    // Utility method
    public ContentValues getTaskContent(ATSTask task) {
        ContentValues content = new ContentValues();
        content.put(TSTaskColumns.bundle_id.toString(), task.bundleId);
        content.put(TSTaskColumns.task_id.toString(), task.id);
        content.put(TSTaskColumns.cache_model.toString(), task.getModelData());
        content.put(TSTaskColumns.timestamp.toString(), Calendar.getInstance().getTimeInMillis());
        return content;
    }

    public String getWhereClause(String bundleId) {
        return TSTaskColumns.bundle_id + " = \"" + escapeQuotes(bundleId) + "\"";
    }

    public String getTaskWhereClause(String taskId) {
        return TSTaskColumns.task_id + " = \"" + escapeQuotes(taskId) + "\"";
    }

    /**
     * Joins the quoted ids with commas, so ["a","b"] gives task_id IN ("a","b"). An empty list
     * gives task_id IN ().
     */
    public String getTaskIdWhereInClause(List<String> taskIds) {
        StringBuilder taskIdList = new StringBuilder();
        for (String taskId : taskIds) {
            taskIdList.append(",\"" + escapeQuotes(taskId) + "\"");
        }
        if (taskIdList.length() > 0) {
            taskIdList.deleteCharAt(0);
        }
        return TSTaskColumns.task_id + " IN (" + taskIdList.toString() + ")";
    }

    /**
     * Does the same as getTaskIdWhereInClause but reads each id from task.id.
     */
    public String getTaskWhereInClause(List<ATSTask> tasks) {
        StringBuilder taskIdList = new StringBuilder();
        for (ATSTask task : tasks) {
            taskIdList.append(",\"" + escapeQuotes(task.id) + "\"");
        }
        if (taskIdList.length() > 0) {
            taskIdList.deleteCharAt(0);
        }
        return TSTaskColumns.task_id + " IN (" + taskIdList.toString() + ")";
    }

    // Doubles quote characters so the value cannot leave its quoted literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    // Override Methods
    @Override
    public String getTableName() {
        return "tasks";
    }

    /**
     * Produces the name and column list, for example "`tasks` ( `id` INTEGER PRIMARY KEY, ... ) ".
     * The substring call cuts the trailing ", " after the last column.
     */
    @Override
    public String getCreateTableSql() {
        TSTaskColumns[] columnsModel = TSTaskColumns.values();
        String query = "`" + getTableName() + "` ( ";
        for (int i = 0; i < columnsModel.length; i++) {
            TSTaskColumns column = columnsModel[i];
            query += "`" + column + "` " + column.getType() + ", ";
        }
        query = query.substring(0, query.length() - 2);
        query += " ) ";
        return query;
    }

    @Override
    public String[] getColumns() {
        TSTaskColumns[] columns = TSTaskColumns.values();
        String[] vals = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            vals[i] = columns[i].toString();
        }
        return vals;
    }

    @Override
    public int getColumnCount() {
        return TSTaskColumns.values().length;
    }
}
