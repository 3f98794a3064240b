/*
 * Defines the SQLite table that caches jobs as JSON blobs keyed by job id, and converts between
 * that table and AJobResponse objects. The column enum drives the column list, the count and the
 * CREATE TABLE body. getContentValues writes a row, getWhereClause selects it by job id, and
 * getProcessedData reads rows back as jobs.
 */
package com.torravan.courier.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torravan.common.database.DBQueryExecutor;
import com.torravan.common.database.DBTable;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class JobsCacheTable extends DBTable {

	@Override
	public String getTableName() {
		// The table name is the simple class name, JobsCacheTable, so renaming the class changes
		// which table is used.
		return this.getClass().getSimpleName();
	}

	@Override
	public String[] getColumns() {
		JobsCacheColumns[] columnsModel = JobsCacheColumns.values();
		String[] columns = new String[columnsModel.length];
		for (int index = 0; index < columnsModel.length; index++) {
			columns[index] = columnsModel[index].toString();
		}
		return columns;
	}

	@Override
	public int getColumnCount() {
		return JobsCacheColumns.values().length;
	}

	@Override
	public String getCreateTableSql() {
		JobsCacheColumns columnsModel[] = JobsCacheColumns.values();

		// Produces the body that RUCourier prefixes with CREATE TABLE IF NOT EXISTS, e.g.
		// `JobsCacheTable` ( `id` INTEGER PRIMARY KEY, `job_id` VARCHAR(255) NOT NULL UNIQUE, ...
		// ); the substring drops the last comma and space.
		String query = "`" + getTableName() + "` ( ";

		for (int count = 0; count < columnsModel.length; count++) {
			JobsCacheColumns column = columnsModel[count];
			query += "`" + column + "` " + column.getType() + ", ";
		}

		query = query.substring(0, query.length() - 2);
		query += " ) ";

		return query;
	}

	/**
	 * Declaration order sets column order in getColumns and in the CREATE statement; job_id is
	 * UNIQUE, so each job id has at most one cached row.
	 */
	public static enum JobsCacheColumns {
		id {

			@Override
			public String getType() {
				return "INTEGER PRIMARY KEY";
			}
		},
		job_id {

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

	public ArrayList<AJobResponse> getProcessedData(Cursor cursor, DBQueryExecutor.DBQueryExecutorListener listener) {
		ArrayList<AJobResponse> jobs = new ArrayList<AJobResponse>();
		while (cursor.moveToNext()) {
			try {
				// The blob is decoded with the platform default charset before JSON parsing.
				String data = new String(cursor.getBlob(cursor.getColumnIndex(JobsCacheColumns.cache_model.toString())));
				AJobResponse job = new AJobResponse(new JSONObject(data),false);
				// Jobs whose isEmpty reports true are dropped from the result.
				if (!job.isEmpty()) {
					jobs.add(job);
				}
				// Memory is released at positions 0, 100, 200 and so on.
				if (cursor.getPosition() % 100 == 0) {
					ApplicationManager.releaseMemory();
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				Log.e(ex.getMessage() + " at loadJobs(...) of DBJobContextManager");
			} finally {
				if (listener != null) {
					listener.onProgressUpdate(cursor.getPosition() + 1, cursor.getCount());
				}
			}
		}
		return jobs;
	}

	public ContentValues getContentValues(AJobResponse job) {
		ContentValues values = new ContentValues();
		values.put(JobsCacheColumns.job_id.toString(), job.id);
		values.put(JobsCacheColumns.cache_model.toString(), job.getModelData());
		// The timestamp is the write time in epoch milliseconds.
		values.put(JobsCacheColumns.timestamp.toString(), Calendar.getInstance().getTimeInMillis());
		return values;
	}

	public String getWhereClause(AJobResponse job) {
		// Example: id a"b gives job_id = "a""b".
		return JobsCacheColumns.job_id + " = " + "\"" + escapeValue(job.id) + "\"";
	}

	// Doubles embedded quotes so the value cannot break out of the quoted literal
	private static String escapeValue(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}
}
