/*
 * Decides how a task action is carried out and starts it. request checks the action's
 * availableOffline setting. Offline-capable actions are saved to the pending-action table, their
 * tasks are marked processing, the listener is told success at once, and after a location is
 * ensured the action is queued to TaskContextManager as a TSOfflineActionEvent. Other actions are
 * sent online through TSOfflineActionMap, whose outcome is forwarded to the listener. When the
 * stored request lacks a valid coordinate, CurrentLocation is asked for one, and the work
 * continues on a new thread after the location callback. requestOffline skips the decision and the
 * location check and queues the event directly.
 */
package com.torravan.courier.tasksys.tasks.actions.offline;

import android.content.Context;
import android.location.Location;

import com.torravan.common.context.StaticContext;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.tasksys.AGeoCoordinate;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskActionCommonRequest;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.utility.CurrentLocation;
import com.torravan.common.utility.Log;
import com.torravan.courier.tasksys.context.TSDBContextManager;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.context.event.TSOfflineActionEvent;
import com.torravan.courier.tasksys.database.TSPendingAction;
import com.torravan.courier.tasksys.database.TSPendingActionTable;

import org.json.JSONObject;

public class TSOfflineActionRequestor {
    private Context context;
    /**
     * May be null; every callback below checks before use.
     */
    private TSOfflineActionRequestorListener listener;

    public TSOfflineActionRequestor(Context context, TSOfflineActionRequestorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void request(TSPendingAction pendingAction) {
        takeActionDecision(pendingAction);
    }

    /**
     * Builds the pending action for the logged-in user, then takes the same decision as
     * request(TSPendingAction).
     */
    public void request(String taskIds, ATaskAction taskAction, JSONObject request) {
        TSPendingAction pendingAction = new TSPendingAction(StaticContext.getUserId(), taskIds,
                taskAction, request);
        takeActionDecision(pendingAction);
    }

    /**
     * No availableOffline check, no caching and no location check; the action goes straight to the
     * event queue.
     */
    public void requestOffline(TSPendingAction pendingAction) {
        performOffline(pendingAction);
    }

    private void takeActionDecision(final TSPendingAction pendingAction) {
        // True sends the action down the cache path, false down the online path.
        if (pendingAction.getTaskAction().actionSettings.availableOffline) {
            cacheAction(pendingAction);
        } else {
            locationValidatedActionOnline(pendingAction);
        }
    }

    private void performOffline(final TSPendingAction pendingAction) {
        TSOfflineActionEvent actionEvent = new TSOfflineActionEvent(context, pendingAction);
        TaskContextManager.getInstance().requestEvent(actionEvent);
    }

    private void locationValidatedActionOnline(final TSPendingAction pendingAction) {
        // A valid stored coordinate lets the action be sent immediately, with no location request.
        if (isLocationValid(pendingAction)) {
            performOnline(pendingAction);
        } else {
            // Otherwise a fresh location is requested, and the send happens later on a new thread
            // started from the location callback.
            CurrentLocation.requestActionLocationUpdate(context, new CurrentLocation.CurrentLocationListener() {
                @Override
                public void onTrackingCompleted(final Location location, final String errorInfo) {
                    Thread actionLocationUpdateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            injectLocationUpdate(location, errorInfo, pendingAction);

                            // The action is sent even when no location was obtained; the request
                            // then carries the error text instead.
                            performOnline(pendingAction);
                        }
                    });
                    actionLocationUpdateThread.start();
                }
            });
        }
    }

    private void injectLocationUpdate(Location location, String errorInfo, TSPendingAction pendingAction) {
        // The request JSON is parsed to reach its coordinate, and the result is injected back into
        // pendingAction.request, the object later sent and stored.
        ATaskActionCommonRequest commonRequest = new ATaskActionCommonRequest(pendingAction.request);

        if (location == null) {
            // With no location the existing coordinate object is kept and only its error message
            // is set.
            commonRequest.geoCoordinate.errorMessage = errorInfo;
        } else {
            // The constructor takes longitude first, then latitude; the third argument is an empty
            // string.
            commonRequest.geoCoordinate = new AGeoCoordinate(location.getLongitude(), location.getLatitude(), "");
        }
        commonRequest.injectGeoCoordinate(pendingAction.request);
    }

    private void performOnline(final TSPendingAction pendingAction) {
        // The map's outcome is forwarded to this requestor's listener; a forced logout is decided
        // by the hook below.
        TSOfflineActionMap actionMap = new TSOfflineActionMap(context, pendingAction, new TSOfflineActionMap.TSOfflineActionMapListener() {
            @Override
            public void onActionSuccess(final ATaskActionResponse actionResponse) {
                if (listener != null) {
                    listener.onSuccess(actionResponse);
                }
            }

            @Override
            public void onActionError(Exception error) {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }

            @Override
            public boolean onActionLogout(Exception error) {
                // Returning true means every forced logout on the online path makes the map send a
                // logout request, which needs an Activity context.
                return true;
            }
        });
        actionMap.execute();
    }

    private boolean isLocationValid(TSPendingAction pendingAction) {
        ATaskActionCommonRequest commonRequest = new ATaskActionCommonRequest(pendingAction.request);

        return commonRequest.geoCoordinate.isValid();
    }

    private void cacheAction(final TSPendingAction pendingAction) {
        final TSPendingActionTable dbTable = new TSPendingActionTable();
        // The row is matched by task ids and user id; a false status skips everything below and
        // reports failure instead.
        boolean status = TSDBContextManager.getContext().autoAddUpdate(
                dbTable.getTableName(),
                dbTable.getContentValues(pendingAction),
                dbTable.getWhereClause(pendingAction.taskIds, pendingAction.userId)
        );
        if (status) {
            // The tasks are marked processing only after the action is stored.
            TaskContextManager.getInstance().updateProcessingStatus(pendingAction.getTaskIdsArray(), true);
            if (listener != null) {
                // Success is reported with a null response before any location lookup or event, so
                // the caller never gets a server response on this path.
                listener.onSuccess(null);
            }

            if (isLocationValid(pendingAction)) {
                performOffline(pendingAction);
            } else {
                CurrentLocation.requestActionLocationUpdate(context, new CurrentLocation.CurrentLocationListener() {
                    @Override
                    public void onTrackingCompleted(final Location location, final String errorInfo) {
                        Thread actionLocationUpdateThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("Location Request: " + String.valueOf(location) + " Error Info: " + errorInfo);

                                injectLocationUpdate(location, errorInfo, pendingAction);

                                // The stored row is rewritten so that it holds the location result
                                // before the event is queued.
                                TSDBContextManager.getContext().update(
                                        dbTable.getTableName(),
                                        dbTable.getContentValues(pendingAction),
                                        dbTable.getWhereClause(pendingAction.taskIds, pendingAction.userId)
                                );

                                performOffline(pendingAction);
                            }
                        });
                        actionLocationUpdateThread.start();
                    }
                });
            }
        } else {
            if (listener != null) {
                // The failure is passed to the listener as a JResponseError carrying a message the
                // user can read.
                listener.onFailure(new JResponseError("Error in performing action. Please try again."));
            }
        }
    }

    public interface TSOfflineActionRequestorListener {
        void onSuccess(ATaskActionResponse response);

        void onFailure(Exception error);
    }
}
