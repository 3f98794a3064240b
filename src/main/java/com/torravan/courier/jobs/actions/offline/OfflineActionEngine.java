/*
 * Replays the job actions stored in the pending actions table for the logged-in user. Either
 * execute overload checks the login (and, for the second, the network flag the caller passes) and
 * then starts a worker thread. That thread queries the user's rows through DBContextManager. Each
 * row is decoded into a job id, a user id and two JSON objects and handed to
 * OfflineActionRequestor.requestOffline, which fires the offline event. The only state held here
 * is the lazily created shared instance.
 */
package com.torravan.courier.jobs.actions.offline;

import android.content.Context;
import android.database.Cursor;

import com.torravan.common.context.StaticContext;
import com.torravan.common.utility.Log;
import com.torravan.courier.context.DBContextManager;
import com.torravan.courier.database.PendingActionsTable;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineActionEngine {

    /**
     * Created on first getInstance call; the constructor is public, so other instances can still
     * be made directly.
     */
    private static OfflineActionEngine instance;

    //- declaration end

    public OfflineActionEngine() {
    }

    /**
     * Returns the same object on every call after the first.
     */
    public static OfflineActionEngine getInstance() {
        if (instance == null)
            instance = new OfflineActionEngine();
        return instance;
    }

    //- single instance end

    public void execute(final Context context) {
        //- check if global user is logged in
        if (StaticContext.hasUserLoggedIn(context) == false) return;

        //- send request to event manager
        sendRequestInBackground(context);
    }

    /**
     * Same as execute(Context), but returns at once when the caller reports no network, so no
     * query is run while offline.
     */
    public void execute(final Context context, boolean netConnStatus) {
        //- check network connection status
        if (netConnStatus == false) return;

        //- check if global user is logged in
        if (StaticContext.hasUserLoggedIn(context) == false) return;

        //- send request to event manager
        sendRequestInBackground(context);
    }

    //- public methods end

    private void sendRequestInBackground(final Context context) {
        //- run the records fetching and event firing in background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query and the per-row requests run on this worker thread, not on the
                // caller's thread.
                sendRequestToEventManager(context);
            }
        }).start();
    }

    private void sendRequestToEventManager(final Context context) {
        final PendingActionsTable dbTable = new PendingActionsTable();
        // Built with a null listener, so a row whose action is not offline is skipped with no
        // report; this method deletes no rows.
        final OfflineActionRequestor requestor = new OfflineActionRequestor(context, null);

        //- get records
        DBContextManager.getContext().getData(dbTable.getTableName(),
                dbTable.getUserWhereClause(StaticContext.getUserId()),
                new DBContextManager.DBJobContextManagerListener() {
                    @Override
                    public void onQueryExecuted(Cursor c) {
                        // Visits every row matched by the user where clause; the blob columns are
                        // turned into text with new String(byte[]) before JSON parsing.
                        while (c.moveToNext()) {
                            // A row that does not parse as JSON is logged and skipped, and the
                            // loop goes on with the next row.
                            try {
                                String jobId = c.getString(c.getColumnIndex(PendingActionsTable.PendingActionsColumns.job_id.toString()));
                                String userId = c.getString(c.getColumnIndex(PendingActionsTable.PendingActionsColumns.user_id.toString()));
                                JSONObject actionModel = new JSONObject(new String(c.getBlob(c.getColumnIndex(PendingActionsTable.PendingActionsColumns.action_model.toString()))));
                                JSONObject requestModel = new JSONObject(new String(c.getBlob(c.getColumnIndex(PendingActionsTable.PendingActionsColumns.request_model.toString()))));

                                //- request
                                requestor.requestOffline(jobId, userId, actionModel, requestModel);
                            } catch (JSONException exp) {
                                exp.printStackTrace();
                                Log.e(exp.getMessage() + " At sendRequestToEventManager(...) of OfflineActionEngine");
                            }
                        }
                    }
                }
        );
    }

    //- inner methods end

}
