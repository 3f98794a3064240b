/*
 * Loads the list of candidate assignees for one job (drivers, networks or bridges) when a caller
 * invokes the matching fetch method of the assign resource data visitor. Each fetch gets a
 * progress dialog from Utils.getProgress, starts a new thread and calls a JobServices query with
 * the stored jobId, adding parentId for drivers and bridges. A successful result is sorted and
 * handed to the listener, and a service failure goes to the listener's onProcessFailed. A forced
 * logout dismisses the dialog and calls MainActivity.sendLogoutRequest without telling the
 * listener. The context, ids and listener are fixed at construction and shared by all three
 * fetches.
 */
package com.torravan.courier.jobs.assign.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.model.user.assign.IAssignResourceVisitor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fetch methods return as soon as the worker thread starts, so results reach the caller only
 * through the listener.
 */
public class AssigneeDataActionMap implements IAssignResourceVisitor.IAssignResourceDataVisitor {
    /**
     * Must be an Activity, because every onForceLogout handler casts it to Activity and would
     * throw ClassCastException for any other Context.
     */
    private Context context;
    /**
     * May be null: each callback checks it first, so a null listener only drops results while the
     * dialogs are still dismissed.
     */
    private AssigneeDataActionMapListener listener;
    private String jobId;
    /**
     * Sent with the driver and bridge queries but not with the network query.
     */
    private String parentId;

    public AssigneeDataActionMap(Context context, String jobId, String parentId, AssigneeDataActionMapListener listener){
        this.listener = listener;
        this.context = context;
        this.jobId = jobId;
        this.parentId = parentId;
    }

    @Override
    public void fetchDriverData() {
        driversListFetchOperation();
    }

    @Override
    public void fetchNetworkData() {
        networksListFetchOperation();
    }

    @Override
    public void fetchBridgeData() { bridgeListFetchOperation(); }

    /**
     * The synchronized lock covers only building the dialog and starting the thread; the service
     * call runs on the new thread outside the lock, so two fetches can still be in flight
     * together.
     */
    private synchronized void driversListFetchOperation(){
        final ProgressDialog fetchingDLProgress = Utils.getProgress(context, context.getString(R.string.loading_couriers));
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                // JobServices reports through one listener type with several onSuccess overloads;
                // only the JQueryResults one carries this query's result, and the other two are
                // left empty.
                boolean callStatus = jobService.getDispatchDrivers(context, jobId, parentId, new JobServices.JobServiceListeners() {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onSuccess(JQueryResults jobs) {
                        // The list from getCollection is sorted in place with the comparator
                        // AJobResponse supplies, so the listener receives it already in that
                        // comparator's order.
                        ArrayList<IAssignResourceInfo> driversData = jobs.getCollection();
                        Collections.sort(driversData, AJobResponse.getIResourceNameComparator());

                        if(listener != null)
                            listener.onProcessCompleted(driversData);
                        // The dialog is dismissed only after the listener has returned, so it
                        // stays visible while the listener handles the list.
                        fetchingDLProgress.dismiss();
                    }

                    @Override
                    public void onSuccess(AJobResponse newJob) {}

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At driversListFetchOperation(...) of AssignDriverFragment");
                        if(listener != null)
                            listener.onProcessFailed(error);
                        fetchingDLProgress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At driversListFetchOperation(...) of AssignDriverFragment");
                        fetchingDLProgress.dismiss();
                        MainActivity.sendLogoutRequest((Activity) context, error);
                    }
                });

                // A false return only closes the dialog; the listener hears nothing, so a caller
                // waiting on it gets no completion or failure.
                if(!callStatus)
                    fetchingDLProgress.dismiss();

            }
        });
        fetchThread.start();
    }

    /**
     * Same flow as the driver fetch, but it calls getDispatchNetworks with jobId alone and shows
     * the loading_networks text.
     */
    private synchronized void networksListFetchOperation(){
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.loading_networks));
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                boolean callStatus = jobService.getDispatchNetworks(context, jobId, new JobServices.JobServiceListeners() {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onSuccess(JQueryResults jobs) {
                        ArrayList<IAssignResourceInfo> networksData = jobs.getCollection();
                        // Sorted in place before delivery, as in the driver fetch.
                        Collections.sort(networksData, AJobResponse.getIResourceNameComparator());

                        if(listener != null)
                            listener.onProcessCompleted(networksData);
                        progress.dismiss();
                    }

                    @Override
                    public void onSuccess(AJobResponse newJob) {}

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At networksListFetchOperation(...) of AssignDataActionMap");
                        if(listener != null)
                            listener.onProcessFailed(error);
                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At networksListFetchOperation(...) of AssignDataActionMap");
                        progress.dismiss();
                        MainActivity.sendLogoutRequest((Activity) context, error);
                    }
                });

                // As with drivers, a false return closes the dialog without notifying the
                // listener.
                if(!callStatus)
                    progress.dismiss();
            }
        });
        fetchThread.start();
    }


    /**
     * Same flow again through getBridges with jobId and parentId; the dialog shows the
     * loading_routes text.
     */
    private synchronized void bridgeListFetchOperation(){
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.loading_routes));
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                boolean callStatus = jobService.getBridges(context, jobId, parentId, new JobServices.JobServiceListeners() {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onSuccess(JQueryResults jobs) {
                        ArrayList<IAssignResourceInfo> bridgesData = jobs.getCollection();
                        Collections.sort(bridgesData, AJobResponse.getIResourceNameComparator());

                        if(listener != null)
                            listener.onProcessCompleted(bridgesData);
                        progress.dismiss();
                    }

                    @Override
                    public void onSuccess(AJobResponse newJob) {}

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At networksListFetchOperation(...) of AssignDataActionMap");
                        if(listener != null)
                            listener.onProcessFailed(error);
                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At networksListFetchOperation(...) of AssignDataActionMap");
                        progress.dismiss();
                        MainActivity.sendLogoutRequest((Activity) context, error);
                    }
                });

                // A false return closes the dialog and leaves the listener uncalled.
                if(!callStatus)
                    progress.dismiss();
            }
        });
        fetchThread.start();
    }

    /**
     * For each fetch, at most one of these methods is called; neither runs after a forced logout
     * or a false service return.
     */
    public interface AssigneeDataActionMapListener {
        void onProcessCompleted(ArrayList<IAssignResourceInfo> list);
        void onProcessFailed(Exception error);
    }
}
