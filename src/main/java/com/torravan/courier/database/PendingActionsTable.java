/*
 * Defines the SQLite table of offline actions waiting to be sent and converts its rows to and from
 * PendingAction. getContentValues stores the action and request JSON as byte blobs, and
 * getProcessedData reads them back, skipping unreadable rows. updateProcessingJobs flags in-memory
 * jobs that still have a pending row. The where-clause builders select rows by job and user, or by
 * user alone.
 */
package com.torravan.courier.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torravan.common.database.DBTable;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingActionsTable extends DBTable {

	@Override
	public int getColumnCount() {
		return PendingActionsColumns.values().length;
	}

	@Override
	public String[] getColumns() {
		PendingActionsColumns[] columnsModel = PendingActionsColumns.values();
		String[] columns = new String[columnsModel.length];
		for (int index = 0; index < columnsModel.length; index++) {
			columns[index] = columnsModel[index].toString();
		}
		return columns;
	}

	@Override
	public String getCreateTableSql() {
		PendingActionsColumns columnsModel[] = PendingActionsColumns.values();

		String query = "`" + getTableName() + "` ( ";

		for (int count = 0; count < columnsModel.length; count++) {
			PendingActionsColumns column = columnsModel[count];
			query += "`" + column + "` " + column.getType() + ", ";
		}

		query = query.substring(0, query.length() - 2);
		query += " ) ";

		return query;
	}

	@Override
	public String getTableName() {
		// The table name is the simple class name, PendingActionsTable.
		return this.getClass().getSimpleName();
	}

	public enum PendingActionsColumns {
		id {

			@Override
			public String getType() {
				return "INTEGER PRIMARY KEY";
			}
		},
		job_id {

			@Override
			public String getType() {
				// UNIQUE on job_id allows at most one pending row per job id across all users.
				return "VARCHAR(255) NOT NULL UNIQUE";
			}
		},
		user_id {

			@Override
			public String getType() {
				return "VARCHAR(255) NOT NULL";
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
		timestamp {

			@Override
			public String getType() {
				return "TIMESTAMP";
			}
		};
		public abstract String getType();
	}

	public ContentValues getContentValues(PendingAction action) {
		ContentValues values = new ContentValues();
		values.put(PendingActionsColumns.job_id.toString(), action.jobId);
		values.put(PendingActionsColumns.user_id.toString(), action.userId);
		// JSON is written as bytes in the platform default charset, and getPendingAction decodes
		// it the same way.
		values.put(PendingActionsColumns.action_model.toString(), action.action.toString().getBytes());
		values.put(PendingActionsColumns.request_model.toString(), action.request.toString().getBytes());
		values.put(PendingActionsColumns.timestamp.toString(), Calendar.getInstance().getTimeInMillis());
		return values;
	}

	public ArrayList<PendingAction> getProcessedData(Cursor cursor) {
		ArrayList<PendingAction> jobs = new ArrayList<PendingAction>();
		while (cursor.moveToNext()) {
			try {
				jobs.add(getPendingAction(cursor));
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				Log.e(ex.getMessage() + " At getProcessedData(...) of PendingActionsTable");
			}
		}
		return jobs;
	}

	/**
	 * Any exception, whether from JSON or the cursor, is caught and logged, and its message is
	 * rethrown in a NullPointerException, so a returned action is never null.
	 */
	private PendingAction getPendingAction(Cursor cursor) throws NullPointerException {
		PendingAction action = null;
		String error = null;
		try {
			String jobId = cursor.getString(cursor.getColumnIndex(PendingActionsColumns.job_id.toString()));
			String userId = cursor.getString(cursor.getColumnIndex(PendingActionsColumns.user_id.toString()));
			String actionData = new String(
					cursor.getBlob(cursor.getColumnIndex(PendingActionsColumns.action_model.toString())));
			String requestData = new String(
					cursor.getBlob(cursor.getColumnIndex(PendingActionsColumns.request_model.toString())));
			// Building the PendingAction also swaps request strings that name existing files for
			// File objects.
			action = new PendingAction(jobId, userId, new JSONObject(actionData), new JSONObject(requestData));
		} catch (JSONException e) {
			e.printStackTrace();
			error = e.getMessage();
			Log.e(e.getMessage() + " at getPendingAction(...) of PendingActionsTable");
		} catch (Exception ex) {
			ex.printStackTrace();
			error = ex.getMessage();
			Log.e(ex.getMessage() + " at getPendingAction(...) of PendingActionsTable");
		}
		if (action == null) {
			throw new NullPointerException(error);
		}
		return action;
	}

	/**
	 * Sets processing on the job whose id matches each pending row's job_id; with duplicate ids in
	 * the list only the first match is flagged, and jobs with no row are left unchanged rather
	 * than reset.
	 */
	public void updateProcessingJobs(Cursor cursor, ArrayList<AJobResponse> jobs) {
		while (cursor.moveToNext()) {
			String pendingJobId = cursor.getString(cursor.getColumnIndex(PendingActionsColumns.job_id.toString()));
			for (int index = 0; index < jobs.size(); index++) {
				AJobResponse job = jobs.get(index);
				if (job.id.equals(pendingJobId)) {
					job.processing = true;
					break;
				}
			}
		}
	}

	public String getWhereClause(String jobId, String userId) {
		// Example: job 7 and user u1 give job_id = "7" AND user_id = "u1", with any embedded
		// quotes doubled by escapeValue.
		return PendingActionsColumns.job_id + " = \"" + escapeValue(jobId) + "\"" + " AND " + PendingActionsColumns.user_id
				+ " = \"" + escapeValue(userId) + "\"";
	}

	public String getUserWhereClause(String userId) {
		return PendingActionsColumns.user_id + " = \"" + escapeValue(userId) + "\"";
	}

	// Doubles embedded quotes so the value cannot break out of the quoted literal
	private static String escapeValue(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

}
