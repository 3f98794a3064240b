/*
 * Queues the logged-in user's stored pending actions for replay. Each execute call, when a user is
 * logged in and the network flag (if given) is true, starts a thread. That thread asks
 * TSDBContextManager for the user's rows in the pending-action table. The query callback turns the
 * rows into TSPendingAction objects and passes each to TSOfflineActionRequestor.requestOffline.
 * The isRunning flag is set before the query and cleared only in its callback, so a new pass is
 * skipped until the previous result has been handed on.
 */
package com.torravan.courier.tasksys.tasks.actions.offline;

import android.content.Context;
import android.database.Cursor;

import com.torravan.common.context.StaticContext;
import com.torravan.courier.tasksys.context.TSDBContextManager;
import com.torravan.courier.tasksys.database.TSPendingAction;
import com.torravan.courier.tasksys.database.TSPendingActionTable;

import java.util.List;

public class TSOfflineActionEngine {
    /**
     * Created lazily by the first getInstance call and shared by every later caller.
     */
    private static TSOfflineActionEngine instance;
    /**
     * Volatile because it is cleared inside the query callback, which may run on another thread
     * than the one that set it.
     */
    private volatile boolean isRunning;

    public static TSOfflineActionEngine getInstance() {
        if (instance == null)
            instance = new TSOfflineActionEngine();
        return instance;
    }

    public void execute(Context context) {
        if (StaticContext.hasUserLoggedIn(context)) {
            sendRequestInBackground(context);
        }
    }

    /**
     * When netConnStatus is false nothing happens; when true this behaves exactly like
     * execute(Context).
     */
    public void execute(Context context, boolean netConnStatus) {
        if (netConnStatus) {
            if (StaticContext.hasUserLoggedIn(context)) {
                sendRequestInBackground(context);
            }
        }
    }

    /**
     * Each call starts its own thread; concurrent threads meet at the synchronized method below.
     */
    private void sendRequestInBackground(final Context context) {
        Thread processingBgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequestToEventManager(context);
            }
        });
        processingBgThread.start();
    }

    /**
     * The lock covers only the check and set of isRunning; the method returns once the query is
     * queued, so the flag is what keeps passes apart until the callback finishes.
     */
    private synchronized void sendRequestToEventManager(Context context) {
        if (!isRunning) {
            isRunning = true;
            final TSPendingActionTable dbTable = new TSPendingActionTable();

            // With a null listener, the requestor's success and failure callbacks are skipped for
            // replayed actions.
            final TSOfflineActionRequestor requestor = new TSOfflineActionRequestor(context, null);

            TSDBContextManager.getContext().getDataInBackground(dbTable.getTableName(),
                    dbTable.getUserWhereClause(StaticContext.getUserId()),
                    new TSDBContextManager.DBTaskContextManagerListener() {
                        @Override
                        public void onQueryExecuted(Cursor cursor) {
                            List<TSPendingAction> pendingActions = dbTable.getProcessedData(cursor);

                            for (TSPendingAction pendingAction : pendingActions) {
                                requestor.requestOffline(pendingAction);
                            }
                            // With no pending rows the loop does nothing and the flag is cleared
                            // straight away.
                            isRunning = false;
                        }
                    });

        }
    }
}
