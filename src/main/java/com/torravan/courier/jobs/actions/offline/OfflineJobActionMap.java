/*
 * Sends one stored job action to the server, using a visitor on the action type to pick the
 * service call. execute makes the action call back the visit method for its own type. Only the
 * pickup, signed pickup and complete visits start a call, each on a new thread through
 * JobServices; the other visits do nothing, so the listener is never called for them. JobServices
 * reports back through this class's JobServiceListeners methods, which pass results on to
 * OfflineActionsListener. Failures also show a toast, and a forced logout asks the listener before
 * a logout is sent to MainActivity.
 */
package com.torravan.courier.jobs.actions.offline;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.iJobVisitor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.database.PendingAction;

import org.json.JSONObject;

public class OfflineJobActionMap implements JobServices.JobServiceListeners, iJobVisitor {
    /**
     * Receives the outcome; the boolean from onActionLogout decides whether a logout request is
     * sent.
     */
    public interface OfflineActionsListener {
        public void onActionSuccess(final AJobResponse newJob);

        public boolean onActionLogout(final Exception exp);

        public void onActionError(final Exception exp);
    }

    //- listener

    private Context context;
    /**
     * May be null; every use checks for null first.
     */
    private OfflineActionsListener listener;
    private PendingAction actionInfo;

    //- properties end

    public OfflineJobActionMap(final Context context, final PendingAction actionInfo, final OfflineActionsListener listener) {
        this.context = context;
        this.actionInfo = actionInfo;
        this.listener = listener;
    }

    //- constructor end

    public void execute() {
        // Double dispatch: the action calls the visit method matching its own type, with this
        // object as the visitor.
        actionInfo.getJobAction().iJobActionVisit(this);
    }

    //- public methods end

    //- success handlers

    @Override
    public void onSuccess() {
    }

    /**
     * This and the no-argument success callback are left empty; only the AJobResponse variant
     * reaches the listener.
     */
    @Override
    public void onSuccess(JQueryResults jobs) {
    }

    @Override
    public void onSuccess(final AJobResponse newJob) {
        // The requestor uses this new job to update the job held in JobContextManager.
        if (listener != null) listener.onActionSuccess(newJob);
    }

    //- error handlers

    @Override
    public void onFailure(Exception exp) {
        Log.e(exp.getMessage() + " At pickupAction(...) of AsyncJobActionMap Class");

        //- showing toast
        Utils.showToastOnMainThread(context, exp.getMessage(), Toast.LENGTH_SHORT);

        // Forwarded after the toast; OfflineActionRequestor passes it to its own listener.
        if (listener != null) listener.onActionError(exp);
    }

    @Override
    public void onForceLogout(Exception exp) {
        Log.e(exp.getMessage() + " At pickupAction(...) of AsyncJobActionMap Class");
        // With no listener, no logout is sent. The context is cast to Activity, so this path needs
        // the map to have been built with an Activity context.
        if (listener != null && listener.onActionLogout(exp) == true) {
            //- send logout request to main activity
            MainActivity.sendLogoutRequest((Activity) context, exp);
        }
    }

    //- support handling methods end

    @Override
    public void visitWithAssignAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithAssignNetworkAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithBoostAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithCancelAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithCompleteAction(AJobAction jobAction) {
        // Complete, pickup and signed pickup are the only visits that start a server call.
        completeAction(actionInfo.request);
    }

    @Override
    public void visitWithForceCompleteAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithForcePickupAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithIgnoreAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithPickupAction(AJobAction jobAction) {
        // Sends the stored request JSON unchanged, including any userLocation added before
        // storing.
        pickupAction(actionInfo.request);
    }

    @Override
    public void visitWithRedeliveryAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithRejectAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithRevertPickupAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithRouteAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithSignedPickupAction(AJobAction jobAction) {
        // Same flow as pickup, but through the signed pickup service call.
        signedPickupAction(actionInfo.request);
    }

    @Override
    public void visitWithTakeAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithTakeOverAction(AJobAction jobAction) {
    }

    /**
     * Left empty, so a payment action produces no call and no callback.
     */
    @Override
    public void visitWithMakePaymentAction(AJobAction jobAction){

    }

    //- visitor design methods end

    private void pickupAction(final JSONObject reqParams) {
        // The network call runs off the calling thread; its result comes back through this
        // object's listener methods.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices(false);
                // A false return means no call was made and is reported as the no internet
                // message; a true return leaves the outcome to onSuccess or onFailure.
                boolean callStatus = jobService.doActionPickupJob(context, reqParams, OfflineJobActionMap.this);
                if (callStatus == false) {
                    if (listener != null)
                        listener.onActionError(new JResponseError(context.getString(R.string.no_internet)));
                }
            }
        }).start();
    }

    private void signedPickupAction(final JSONObject reqParams) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices(false);
                // Same false-return handling as pickupAction.
                boolean callStatus = jobService.doActionSignedPickupJob(context, reqParams, OfflineJobActionMap.this);
                if (callStatus == false) {
                    if (listener != null)
                        listener.onActionError(new JResponseError(context.getString(R.string.no_internet)));
                }
            }
        }).start();
    }

    private void completeAction(final JSONObject reqParams) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices(false);
                // Uses doActionCompleteJobNew; a false return is reported the same way as in
                // pickupAction.
                boolean callStatus = jobService.doActionCompleteJobNew(context, reqParams, OfflineJobActionMap.this);
                if (callStatus == false) {
                    if (listener != null)
                        listener.onActionError(new JResponseError(context.getString(R.string.no_internet)));
                }
            }
        }).start();
    }

}
