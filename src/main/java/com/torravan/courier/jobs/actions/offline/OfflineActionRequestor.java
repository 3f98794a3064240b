/*
 * Each public request overload wraps its inputs in a PendingAction and passes it to
 * takeActionDecision, which branches on the action's isOffline flag. Offline actions go through
 * cacheAction: save the row, mark the job as processing, make sure the request carries a
 * userLocation, then fire an OfflineActionEvent. Other actions go through performOnline, which
 * runs OfflineJobActionMap and, on success, updates the job in JobContextManager. requestOffline
 * is the replay entry used for stored rows and skips the save step. The optional listener receives
 * the outcome.
 */
package com.torravan.courier.jobs.actions.offline;

import android.content.Context;
import android.location.Location;

import com.torravan.common.model.JResponseError;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.user.ACoordinate;
import com.torravan.common.utility.CurrentLocation;
import com.torravan.common.utility.Log;
import com.torravan.courier.context.DBContextManager;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.context.events.OfflineActionEvent;
import com.torravan.courier.database.PendingAction;
import com.torravan.courier.database.PendingActionsTable;

import org.json.JSONException;
import org.json.JSONObject;

//- routes a job action either straight to the server (online) or through the pending actions table (offline)
public class OfflineActionRequestor {
    /**
     * onSuccess follows a stored row or a job returned online; onFailure follows an invalid
     * offline replay, a failed row write or an online error.
     */
    public interface OfflineJobActionMapListener {
        public void onSuccess();

        public void onFailure(Exception exp);
    }

    //- interface end

    private Context context;
    /**
     * May be null; every use checks for null first.
     */
    private OfflineJobActionMapListener listener;

    //- properties end

    public OfflineActionRequestor(final Context context, final OfflineJobActionMapListener listener) {
        this.context = context;
        this.listener = listener;
    }

    //- constructor end

    public void request(final AJobResponse job, final String userId, final AJobAction action, final JSONObject request) {
        PendingAction actionInfo = new PendingAction(job.id, userId, action.toJson(), request);
        takeActionDecision(job, actionInfo);
    }

    /**
     * No job is passed, so the processing flag is never touched, and a successful online call
     * calls addUpdateJob with a null old job.
     */
    public void request(final PendingAction actionInfo) {
        takeActionDecision(null, actionInfo);
    }

    public void request(final String jobId, final String userId, final AJobAction action, final JSONObject request) {
        PendingAction actionInfo = new PendingAction(jobId, userId, action.toJson(), request);
        takeActionDecision(null, actionInfo);
    }

    //- public methods end

    public void requestOffline(final String jobId, final String userId, final JSONObject action, final JSONObject request) {
        // Rebuilds the action from stored JSON. Only an offline action is fired, straight as an
        // event with no second database write; any other action reports failure.
        PendingAction actionInfo = new PendingAction(jobId, userId, action, request);
        AJobAction jobAction = actionInfo.getJobAction();
        if (jobAction.isOffline == true) {
            performOffline(actionInfo);
        } else if (listener != null) {
            listener.onFailure(new JResponseError(jobAction.displayName + " is an Invalid Offline Action."));
        }
    }

    /**
     * For example, an action whose isOffline is true is stored first and fired afterwards, while
     * one with false is sent to the server at once.
     */
    private void takeActionDecision(final AJobResponse job, final PendingAction actionInfo) {
        Log.i("Is Offline action : " + actionInfo.getJobAction().isOffline);
        if (actionInfo.getJobAction().isOffline == true) {
            cacheAction(job, actionInfo);
        } else {
            performOnline(job, actionInfo);
        }
    }

    /**
     * Only checks that the key holds a JSON object; its fields are not inspected.
     */
    private boolean isLocationValid(final PendingAction pendingAction) {
        JSONObject locationReq = pendingAction.request.optJSONObject("userLocation");
        return (locationReq != null);
    }

    private void injectLocationUpdate(final Location location, final String errorInfo, final PendingAction pendingAction) {
        final ACoordinate coordinate;
        // With no location, the error text goes into the coordinate, so the request carries the
        // reason instead of a position.
        if (location == null) {
            coordinate = new ACoordinate(location, errorInfo);
        } else {
            coordinate = new ACoordinate(location);
        }

        //- inject coordinate to pending action object
        try {
            // Replaces any earlier userLocation value; a JSON error is only logged, and the action
            // still goes on.
            pendingAction.request.putOpt("userLocation", coordinate.toJson());
        } catch (JSONException exp) {
            exp.printStackTrace();
            Log.e(exp.getMessage() + " At injectLocationUpdate(...) of OfflineActionRequestor");
        }
    }

    private void performOffline(final PendingAction pendingAction) {
        //- send request to event manager
        OfflineActionEvent event = new OfflineActionEvent(context, pendingAction);
        // Hands the event to JobContextManager and waits for no result.
        JobContextManager.context().requestEvent(event);
    }

    private void performOnline(final AJobResponse job, final PendingAction pendingAction) {
        OfflineJobActionMap actionMap = new OfflineJobActionMap(context, pendingAction, new OfflineJobActionMap.OfflineActionsListener() {
            @Override
            public void onActionSuccess(AJobResponse newJob) {
                //- make as processed (job info may be null)
                if (job != null) job.processing = false;

                //- add update job in context
                JobContextManager.context().addUpdateJob(job, newJob);

                //- perform listener
                if (listener != null) listener.onSuccess();
            }

            @Override
            public boolean onActionLogout(Exception exp) {
                // Always true, so every forced logout the map reports leads to a logout request.
                return true;
            }

            @Override
            public void onActionError(Exception exp) {
                //- call listener
                if (listener != null) listener.onFailure(exp);
            }
        });

        //- perform job map execution
        actionMap.execute();
    }

    private void cacheAction(final AJobResponse job, final PendingAction pendingAction) {
        final PendingActionsTable dbTable = new PendingActionsTable();
        // The row is matched on job id and user id; a false status skips every later step and
        // reports failure.
        boolean status = DBContextManager.getContext().autoAddUpdate(dbTable.getTableName(),
                dbTable.getContentValues(pendingAction),
                dbTable.getWhereClause(pendingAction.jobId, pendingAction.userId));

        if (status == true) {
            //- job info may be null
            if (job != null) {
                //- mark as 'processing' the job
                job.processing = true;

                //- update job in UI
                JobContextManager.context().refreshUI();
            }

            //- perform on OFFLINE
            if (listener != null) listener.onSuccess();

            // A request that already has a location is fired now; otherwise the event waits for a
            // location fix.
            if (isLocationValid(pendingAction) == true) {
                performOffline(pendingAction);
            } else {
                //- get location update
                CurrentLocation.requestActionLocationUpdate(context, new CurrentLocation.CurrentLocationListener() {
                    @Override
                    public void onTrackingCompleted(final Location location, final String errorInfo) {
                        // The database write and event firing move to a new thread rather than
                        // running inside the location callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("Location Request: " + location + " Error Info: " + errorInfo);
                                // The row is written again after injecting the location, so a
                                // later replay from the table includes it; the event is fired
                                // whether or not a fix was obtained.
                                injectLocationUpdate(location, errorInfo, pendingAction);

                                //- update db with location objects
                                DBContextManager.getContext().autoAddUpdate(
                                        dbTable.getTableName(),
                                        dbTable.getContentValues(pendingAction),
                                        dbTable.getWhereClause(pendingAction.jobId, pendingAction.userId)
                                );

                                //- perform offline
                                performOffline(pendingAction);
                            }
                        }).start();
                    }
                });
            }
        } else if (listener != null) {
            // Only reached when the first write returns false; no event is fired.
            listener.onFailure(new JResponseError("Error in performing action. Please try again."));
        }
    }
}
