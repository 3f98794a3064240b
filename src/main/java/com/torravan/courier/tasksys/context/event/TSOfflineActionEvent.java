package com.torravan.courier.tasksys.context.event;

import android.content.Context;

import com.torravan.common.constants.Constants;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.utility.Log;
import com.torravan.courier.context.events.AEvent;
import com.torravan.courier.tasksys.context.TSDBContextManager;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.database.TSPendingAction;
import com.torravan.courier.tasksys.database.TSPendingActionTable;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionMap;

import java.util.ArrayList;

/**
 * Replays one pending offline action through a TSOfflineActionMap. It then settles the action's
 * stored pending record according to the server's response.
 */
public class TSOfflineActionEvent extends AEvent implements TSOfflineActionMap.TSOfflineActionMapListener {

    public static final Integer PRIORITY = 2;
    private static String TAG = "ash_signalr";

    private TSPendingAction actionInfo;
    private TSOfflineActionMap actionMap;

    public TSOfflineActionEvent(Context context, TSPendingAction actionInfo) {
        super(context);
        this.actionInfo = actionInfo;
    }

    /**
     * Checks whether the given event is an offline action event for the same task ids.
     *
     * @param event the event to compare
     * @return true if both events refer to the same task ids else false.
     */
    @Override
    public boolean processEvent(AEvent event) {
        boolean status = false;
        if (event instanceof TSOfflineActionEvent) {
            TSOfflineActionEvent offlineEvent = (TSOfflineActionEvent) event;
            // Events match only when their comma-joined taskIds strings are exactly equal. The
            // same ids in another order or with other spacing do not match.
            if (offlineEvent.actionInfo.taskIds.equals(actionInfo.taskIds)) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Returns the priority of the event
     *
     * @return the priority of the event.
     */
    @Override
    public Integer getEventPriority() {
        return PRIORITY;
    }

    /**
     * Offline action events are always valid.
     *
     * @return true
     */
    @Override
    protected boolean validate() {
        return true;
    }

    /**
     * Called when the current event is queued.
     */
    @Override
    protected void eventQueued() {
    }

    /**
     * Called when the current event is rejected by the event manager.
     */
    @Override
    protected void eventForceRejected() {
    }

    /**
     * Called when the validity of the current event expires.
     */
    @Override
    protected void eventExpiring() {
    }

    /**
     * Called when the event is about to be performed
     */
    @Override
    public boolean performEvent(EventListener listener) {
        // The base class runs first, and its result is returned no matter what happens to the
        // action map.
        boolean status = super.performEvent(listener);
        try {
            actionMap = new TSOfflineActionMap(context, actionInfo, this);
            actionMap.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At performEvent(...) of OfflineActionEvent");
            // If building or starting the map fails, the event expires without touching the
            // pending record, so the record stays stored.
            notifyEventExpired(true);
        }
        return status;
    }

    /**
     * Completes the event with success responses as returned by the server.
     */
    @Override
    public void onActionSuccess(ATaskActionResponse actionResponse) {

        // The pending record is settled before the task context sees the response.
        successOperationOnOfflineTask(actionResponse);

        TaskContextManager.getInstance().updateContext(actionResponse);

        // Completion is reported only while the event has not expired.
        if (!isExpired())
            notifyEventCompleted();
    }

    /**
     * Completes the event with error response.
     */
    @Override
    public void onActionError(Exception e) {

        if (e instanceof JResponseError) {
            JResponseError error = (JResponseError) e;
            // 409001: the pending action is treated as already applied
            if (error.getCode() == Constants.STATE_CHANGED_ERROR) {
                // Passing null takes the branch that deletes the whole pending record and clears
                // processing for every task id. Any other error leaves the record as it is.
                successOperationOnOfflineTask(null);
            }
        }

        if (!isExpired()) {
            Log.e(e.getMessage() + " At onActionError(...) of OfflineAction Event.");
            notifyEventCompleted();
        }
    }

    /**
     * Called when the action reports that the user is logged out.
     *
     * @param e the original exception caused
     */
    @Override
    public boolean onActionLogout(Exception e) {
        if (!isExpired()) {
            Log.e(e.getMessage() + " At onActionLogout(...) of OfflineAction Event.");
            notifyEventCompleted();
        }
        return false;
    }

    /**
     * Called upon completion of the request execution.
     * Updates the pending record with the failed tasks, or deletes it when none failed,
     * and clears the processing status of the completed tasks.
     */
    private void successOperationOnOfflineTask(ATaskActionResponse actionResponse) {

        TSPendingActionTable table = new TSPendingActionTable();

        // A null response or an empty failed list removes the record. Otherwise the record keeps
        // only the failed tasks, and processing is cleared for the rest. For example, taskIds
        // "a,b,c" with failed [b] clears a and c.
        if (actionResponse != null && !actionResponse.failedTasks.isEmpty()) {
            // The row is found by its original taskIds string, not by the reduced failed list.
            TSDBContextManager.getContext().update(table.getTableName(), table.getTaskUpdateContentValues(actionResponse.failedTasks), table.getWhereClause(actionInfo.taskIds, actionInfo.userId));

            String[] taskIds = actionInfo.getTaskIdsArray();
            ArrayList<String> completedTaskIds = new ArrayList<>();
            for (int i = 0; i < taskIds.length; i++) {
                if (!actionResponse.failedTasks.contains(taskIds[i]))
                    completedTaskIds.add(taskIds[i]);
            }
            TaskContextManager.getInstance().updateProcessingStatus(completedTaskIds.toArray(new String[0]), false);
        } else {
            TSDBContextManager.getContext().remove(table.getTableName(), table.getWhereClause(actionInfo.taskIds, actionInfo.userId));
            TaskContextManager.getInstance().updateProcessingStatus(actionInfo.getTaskIdsArray(), false);
        }
    }
}
