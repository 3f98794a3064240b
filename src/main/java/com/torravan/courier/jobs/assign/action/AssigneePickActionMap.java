/*
 * Carries out the assignment a user picks: a visitor call for a driver, network or bridge resource
 * sends that resource's ID and the job's ID to a JobServices action on a new thread. When the
 * service returns the updated job, the dialog is dismissed, the listener's onAssigned runs, and
 * then JobContextManager is given the held job and the new one. A service failure and a false
 * return from the service call both reach the listener's onFailed. A forced logout dismisses the
 * dialog and calls MainActivity.sendLogoutRequest without notifying the listener. The job,
 * reqScreen and listener are fixed at construction and shared by all three actions.
 */
package com.torravan.courier.jobs.assign.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.model.user.assign.IAssignResourceVisitor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;

public class AssigneePickActionMap implements IAssignResourceVisitor.IAssignResourceActionVisitor {


    /**
     * Must be an Activity, since each onForceLogout handler casts it to one.
     */
    private Context context;
    /**
     * The job being assigned; its id is read at each action, and it is later passed to updateJob
     * with the server's replacement.
     */
    private AJobResponse job;
    private AssigneePickActionMapListener listener;
    /**
     * Passed unchanged to every JobServices action call.
     */
    private String reqScreen;

    public AssigneePickActionMap(Context context, AJobResponse job, String reqScreen, AssigneePickActionMapListener listener){
        this.context = context;
        this.listener = listener;
        this.job = job;
        this.reqScreen = reqScreen;
    }

    /**
     * resInfo must be non-null, because its ID is read on the calling thread before any worker
     * starts.
     */
    @Override
    public void visitWithDriverAction(IAssignResourceInfo resInfo) {
        assignDriverAction(getJobId(), resInfo.getID());
    }

    @Override
    public void visitWithNetworkAction(IAssignResourceInfo resInfo) {
        assignNetworkAction(getJobId(), resInfo.getID());
    }

    @Override
    public void visitWithBridgeAction(IAssignResourceInfo resInfo) { assignBridgeAction(getJobId(), resInfo.getID()); }

    /**
     * Returns job.id, or null when job is null: the NullPointerException is caught and logged, so
     * the visit does not throw and the service call then receives a null job id.
     */
    private String getJobId(){
        String jobId = null;
        try{
            jobId = job.id;
        }catch (NullPointerException e){
            e.printStackTrace();
            Log.e(e.getMessage() + " at getJobId() of AssigneePickActionMap");
        }

        return jobId;
    }

    /**
     * The dialog is created on the calling thread before the worker starts; the service call and
     * its callbacks follow on the worker.
     */
    private void assignDriverAction(final String jobId, final String driverID){
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));
        Thread jobsFetchOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                boolean callStatus = jobService.doActionAssignDriverJob(context, jobId, driverID, reqScreen, new JobServices.JobServiceListeners() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onSuccess(JQueryResults jobs) {
                    }

                    // Of the three onSuccess overloads, only this one, which receives the returned
                    // job, does any work; results of the other shapes are ignored.
                    @Override
                    public void onSuccess(AJobResponse newJob) {
                        progress.dismiss();

                        if(listener!= null)
                            listener.onAssigned();

                        // This runs after onAssigned, so a listener that reads JobContextManager
                        // inside onAssigned still sees the old job there.
                        JobContextManager.context().updateJob(job, newJob);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At assignDriverAction(...) of AssigneePickActionMap");
                        if(listener != null)
                            listener.onFailed(error);
                        progress.dismiss();
                    }

                    // A forced logout leaves the listener without onAssigned or onFailed; only the
                    // dialog is closed before the logout request.
                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At assignDriverAction(...) of AssigneePickActionMap");
                        progress.dismiss();
                        MainActivity.sendLogoutRequest((Activity) context, error);
                    }
                });

                // A false return is reported as the connection error from
                // JResponseError.getNetConnectionError, so the listener always hears back here,
                // unlike the data fetches, which only close their dialog.
                if(!callStatus)
                {
                    if(listener != null)
                        listener.onFailed(JResponseError.getNetConnectionError(context));
                    progress.dismiss();
                }
            }
        });
        jobsFetchOperationThread.start();
    }

    /**
     * Same flow as the driver action, through doActionAssignNetworkJob with the network's ID.
     */
    private void assignNetworkAction(final String jobId, final String networkID){
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));
        Thread jobsFetchOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                boolean callStatus = jobService.doActionAssignNetworkJob(context, jobId, networkID, reqScreen, new JobServices.JobServiceListeners() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onSuccess(JQueryResults jobs) {
                    }

                    @Override
                    public void onSuccess(AJobResponse newJob) {
                        progress.dismiss();

                        if(listener!= null)
                            listener.onAssigned();

                        // As with drivers, the job context is updated only after the listener has
                        // been told.
                        JobContextManager.context().updateJob(job, newJob);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At assignNetworkAction(...) of AssigneePickActionMap");
                        if(listener != null)
                            listener.onFailed(error);
                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At assignNetworkAction(...) of AssigneePickActionMap");
                        progress.dismiss();
                        MainActivity.sendLogoutRequest((Activity) context, error);
                    }
                });

                // A false return is again turned into a connection error for the listener before
                // the dialog closes.
                if(!callStatus)
                {
                    if(listener != null)
                        listener.onFailed(JResponseError.getNetConnectionError(context));
                    progress.dismiss();
                }
            }
        });
        jobsFetchOperationThread.start();
    }


    /**
     * Same flow through doActionReRouteJob, with the bridge's ID as the target.
     */
    private void assignBridgeAction(final String jobId, final String bridgeID){
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));
        Thread jobsFetchOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                boolean callStatus = jobService.doActionReRouteJob(context, jobId, bridgeID, reqScreen, new JobServices.JobServiceListeners() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onSuccess(JQueryResults jobs) {
                    }

                    @Override
                    public void onSuccess(AJobResponse newJob) {
                        progress.dismiss();

                        if(listener!= null)
                            listener.onAssigned();

                        // The job context update follows onAssigned here too.
                        JobContextManager.context().updateJob(job, newJob);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At assignBridgeAction(...) of AssigneePickActionMap");
                        if(listener != null)
                            listener.onFailed(error);
                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At assignBridgeAction(...) of AssigneePickActionMap");
                        progress.dismiss();
                        MainActivity.sendLogoutRequest((Activity) context, error);
                    }
                });

                // A false return reaches the listener as a connection error, then the dialog is
                // dismissed.
                if(!callStatus)
                {
                    if(listener != null)
                        listener.onFailed(JResponseError.getNetConnectionError(context));
                    progress.dismiss();
                }
            }
        });
        jobsFetchOperationThread.start();
    }

    /**
     * onAssigned takes no arguments; the updated job goes to JobContextManager, not to the
     * listener.
     */
    public interface AssigneePickActionMapListener {
        void onAssigned();
        void onFailed(Exception error);
    }
}
