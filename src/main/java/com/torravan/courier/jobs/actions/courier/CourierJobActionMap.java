/*
 * Turns a courier's choice of job action into the matching dialog, screen or server request, and
 * then updates or removes the job in JobContextManager once the result is known. A caller sets
 * jobResponse and then passes this object to a job action, which calls back one visitWith* method.
 * Each of those methods shows a dialog (cancel, boost, redelivery, confirmation), adds a child
 * fragment (parcel confirm, assign, complete tasks), or starts a JobServices request on a new
 * thread. The dialogs and fragments report back through the listener methods at the end of the
 * class, which pass the returned job to notifyJobUpdate, notifyJobRemoved or
 * tryUpdateRemoveOperation. Pickup takes two steps: the confirm view first, then either the
 * offline pickup request or the signature dialog.
 */
package com.torravan.courier.jobs.actions.courier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.torravan.common.context.StaticContext;
import com.torravan.common.dialogs.AlertDialogs;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.iJobVisitor;
import com.torravan.common.model.user.assign.IAssignResourceIdentity;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.boost.JobBoostDialog;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.jobs.actions.offline.OfflineActionRequestor;
import com.torravan.courier.jobs.assign.AssignFragment;
import com.torravan.courier.jobs.assign.AssignFragmentInfo;
import com.torravan.courier.jobs.cancel.JobCancelDialog;
import com.torravan.courier.jobs.completetask.CompleteTasksFragment;
import com.torravan.courier.jobs.confirmparcel.ConfirmPackageFragment;
import com.torravan.courier.jobs.redelivery.JobRedeliveryDialog;
import com.torravan.courier.jobs.signature.JobSignatureDialog;

public class CourierJobActionMap implements iJobVisitor,JobCancelDialog.JobCancelDialogListener, JobSignatureDialog.JobSignatureDialogListener, ConfirmPackageFragment.ConfirmPackageListener,CompleteTasksFragment.CompleteTaskFragmentListener, JobBoostDialog.JobBoostDialogListener, JobRedeliveryDialog.JobRedeliveryDialogListener{

    /**
     * Used for dialogs, strings, toasts and vibration; the forced-logout callbacks cast it to
     * Activity, so those paths need an Activity context.
     */
    private Context context;
    /**
     * Must be set before any visit or listener call, since every operation reads its id, schedule
     * or pickup contact; it is also the old job that a returned job replaces.
     */
    public AJobResponse jobResponse;
    /**
     * Its child fragment manager hosts the confirm and assign fragments in R.id.contents, and its
     * activity must be a HomeActivity for the complete-tasks screen.
     */
    private Fragment parent;
    /**
     * Passed unchanged to every service request, dialog and fragment this class creates.
     */
    private String screenName;

    public CourierJobActionMap(Context context, Fragment parent, String screenName) {
        this.context = context;
        this.parent = parent;
        this.screenName = screenName;
    }

    /**
     * Note the parameter order: callers pass the new job first, and it is swapped here to
     * old-then-new for updateJob.
     */
    private void notifyJobUpdate(AJobResponse newJob, AJobResponse oldJob) {
        JobContextManager.context().updateJob(oldJob, newJob);
    }

    /**
     * Removal is by id alone, so the old job object's id decides what leaves the context.
     */
    private void notifyJobRemoved(AJobResponse job) {
        JobContextManager.context().removeJob(job.id);
    }

    /**
     * This object is passed as the fragment's ConfirmPackageListener, so confirmation returns
     * through onParcelConfirmed or onSignedParcelConfirmed.
     */
    private void openParcelsConfirmView(AJobAction action) {
        ConfirmPackageFragment confirmPackage = new ConfirmPackageFragment(jobResponse, action, this);

        FragmentTransaction fragmentTransaction = parent.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.contents, confirmPackage);
        // The fragment goes on the back stack so that Back closes it. Plain commit() throws
        // IllegalStateException if the host's state is already saved, while openAssignView uses
        // commitAllowingStateLoss.
        fragmentTransaction.addToBackStack(null).commit();
    }

    private void openAssignView(IAssignResourceIdentity identity, String screenTitle) {

        AssignFragment selector = new AssignFragment();
        // The first AssignFragmentInfo argument is passed as null; the identity decides what kind
        // of resource the screen offers.
        selector.fragmentInfo = new AssignFragmentInfo(null, jobResponse, identity, screenTitle, this.screenName);

        FragmentTransaction fragmentTransaction = parent.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.contents, selector);
        fragmentTransaction.addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The screen opens only through HomeActivity.openActivityFragment; any other host activity
     * gets a log entry and a generic error alert instead.
     */
    private void openCompleteView(AJobAction jobAction) {
        if (parent.getActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) parent.getActivity();
            CompleteTasksFragment fragment = new CompleteTasksFragment();
            fragment.job = jobResponse;
            fragment.action = jobAction;
            fragment.screenName = this.screenName;
            // Completion results return through onTaskCompleted.
            fragment.setListener(this);
            homeActivity.openActivityFragment(fragment, true, true);
        } else {
            Log.e("Operation requesting fragment is not having activity as HomeActivity.");
            Utils.showAlertOnMainThread(context, context.getString(R.string.app_common_error_msg));
        }
    }

    /**
     * Asks for confirmation first and does nothing on the negative button. On a confirmed ignore
     * that succeeds, the job is removed rather than updated.
     */
    private void ignoreActionOperation() {
        AlertDialogs.actionAlert(context, null, context.getResources().getString(R.string.job_ignore_msg), new AlertDialogs.ActionListeners() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {

                // Created on the calling thread before the worker starts. It is dismissed on
                // success, failure, forced logout, or when the call returns false.
                final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        JobServices jobService = new JobServices();

                        boolean callStatus = jobService.doActionIgnoreJob(context, jobResponse.id, screenName, new JobServices.JobServiceListeners() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onSuccess(JQueryResults jobs) {

                            }

                            @Override
                            public void onSuccess(AJobResponse newJob) {
                                notifyJobRemoved(jobResponse);
                                progress.dismiss();
                            }

                            @Override
                            public void onFailure(Exception error) {
                                // The log text names visitWithIgnoreAction, the visitor entry that
                                // leads here.
                                Log.e(error.getMessage() + " At visitWithIgnoreAction() of JobActionMap Class");
                                Utils.showAlertOnMainThread(context, error.getMessage());
                                progress.dismiss();
                            }

                            @Override
                            public void onForceLogout(Exception error) {
                                Log.e(error.getMessage() + " At visitWithIgnoreAction() of JobActionMap Class");
                                progress.dismiss();
                                // The Activity cast relies on context being an Activity.
                                MainActivity.sendLogoutRequest((Activity) context, error);
                            }
                        });
                        // A false return dismisses the progress dialog independently of the
                        // listener callbacks.
                        if (!callStatus) {
                            progress.dismiss();
                        }
                    }
                }).start();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * The not-today check only warns (500 ms vibration and a short toast) and never blocks. The
     * label is lower-cased before comparison, so "Today" counts as today and gets no warning.
     */
    private void pickupActionOperation(AJobAction action) {

        String dayName = Utils.formattedDateStringWithoutTime(jobResponse.pickupCalculatedSchedule.from);

        String alertStr = null;

        if (!dayName.toLowerCase().equals("today")) {
            Utils.vibrate(context, 500);
            alertStr = context.getResources().getString(R.string.not_todays_job_msg);
        }

        if (alertStr != null) {
            Utils.showToast(context, alertStr, Toast.LENGTH_SHORT);
        }

        openParcelsConfirmView(action);
    }

    /**
     * Signed and unsigned pickups reach the same confirm view. After confirmation,
     * onParcelConfirmed leads to pickupAction, while onSignedParcelConfirmed leads to
     * openPickupSignatureDialog.
     */
    private void signedPickupOperation(AJobAction action) {
        String dayName = Utils.formattedDateStringWithoutTime(jobResponse.pickupCalculatedSchedule.from);

        String alertStr = null;
        if (!dayName.toLowerCase().equals("today")) {
            Utils.vibrate(context, 500);
            alertStr = context.getResources().getString(R.string.not_todays_job_msg);
        }

        if (alertStr != null) {
            Utils.showToast(context, alertStr, Toast.LENGTH_SHORT);
        }

        openParcelsConfirmView(action);
    }

    /**
     * The signature dialog is labelled for pickup, with the pickup contact's name filled in; its
     * result comes back through onSignDone.
     */
    private void openPickupSignatureDialog(AJobAction action) {
        JobSignatureDialog complete = new JobSignatureDialog(context, jobResponse, action, this.screenName, this);
        complete.setScreenTitle("Pickup");
        complete.setCustomerNameHint("Shipper's Name");
        complete.setSourceCustomerName(jobResponse.pickup.getContactName());
        complete.show();
    }

    /**
     * alertStr stays null when the pickup day is today. Otherwise it carries the not-today message
     * into the confirmation alert, after the device vibrates for 500 ms.
     */
    private void takeActionOperation() {
        String dayName = Utils.formattedDateStringWithoutTime(jobResponse.pickupCalculatedSchedule.from);

        String alertStr = null;
        if (!dayName.toLowerCase().equals("today")) {
            Utils.vibrate(context, 500);
            alertStr = context.getResources().getString(R.string.not_todays_job_msg);
        }

        // After confirmation, the take request runs on a new thread, and the returned job replaces
        // the current one.
        AlertDialogs.actionAlert(context, alertStr, context.getResources().getString(R.string.job_take_msg), new AlertDialogs.ActionListeners() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        JobServices jobService = new JobServices();

                        boolean callStatus = jobService.doActionTakeJob(context, jobResponse.id, screenName, new JobServices.JobServiceListeners() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onSuccess(JQueryResults jobs) {

                            }

                            @Override
                            public void onSuccess(AJobResponse newJob) {
                                notifyJobUpdate(newJob, jobResponse);
                                progress.dismiss();
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                Log.e(exception.getMessage() + " At visitWithTakeAction() of JobActionMap Class");
                                Utils.showAlertOnMainThread(context, exception.getMessage());
                                progress.dismiss();
                            }

                            @Override
                            public void onForceLogout(Exception exception) {
                                Log.e(exception.getMessage() + " At visitWithTakeAction() of JobActionMap Class");
                                progress.dismiss();
                                MainActivity.sendLogoutRequest((Activity) context, exception);
                            }
                        });
                        if (!callStatus) {
                            progress.dismiss();
                        }
                    }
                }).start();

            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Unlike take, take-over shows no confirmation and has no date check; the request starts at
     * once.
     */
    private void takeOverActionOpration() {
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));
        new Thread(new Runnable() {
            @Override
            public void run() {

                JobServices jobService = new JobServices();

                boolean callStatus = jobService.doActionTakeOverJob(context, jobResponse.id, screenName, new JobServices.JobServiceListeners() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(JQueryResults jobs) {

                    }

                    @Override
                    public void onSuccess(AJobResponse newJob) {
                        notifyJobUpdate(newJob, jobResponse);
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Log.e(exception.getMessage() + " At takeOverActionOpration() of JobActionMap Class");
                        Utils.showAlertOnMainThread(context, exception.getMessage());
                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception exception) {
                        Log.e(exception.getMessage() + " At takeOverActionOpration() of JobActionMap Class");
                        progress.dismiss();
                        MainActivity.sendLogoutRequest((Activity) context, exception);
                    }
                });
                if (!callStatus) {
                    progress.dismiss();
                }
            }
        }).start();
    }

    /**
     * Runs after parcel confirmation. The prebuilt pickup request goes through
     * OfflineActionRequestor together with the current user id. Success here only dismisses the
     * progress dialog; this class does not touch JobContextManager on this path.
     */
    private void pickupAction(AJobAction action) {
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));

        JobServices service = new JobServices();

        OfflineActionRequestor offlineJobActionRequestor = new OfflineActionRequestor(context, new OfflineActionRequestor.OfflineJobActionMapListener() {

            @Override
            public void onSuccess() {

                progress.dismiss();

            }

            @Override
            public void onFailure(Exception exception) {
                Log.e(exception.getMessage() + " At pickupAction() of CourierJobActionMap Class");
                Utils.showAlertOnMainThread(context, exception.getMessage());
                progress.dismiss();
            }
        });
        offlineJobActionRequestor.request(jobResponse, StaticContext.getUserId(), action, service.getPickupActionRequest(jobResponse.id, this.screenName));
    }

    /**
     * Follows the same pattern as take: a date warning, then confirmation, then a background
     * request whose returned job replaces the current one.
     */
    private void revertPickupActionOperation() {
        String dayName = Utils.formattedDateStringWithoutTime(jobResponse.pickupCalculatedSchedule.from);

        String alertStr = null;
        if (!dayName.toLowerCase().equals("today")) {
            Utils.vibrate(context, 500);
            alertStr = context.getResources().getString(R.string.not_todays_job_msg);
        }

        AlertDialogs.actionAlert(context, alertStr, context.getResources().getString(R.string.job_pickup_revert_msg), new AlertDialogs.ActionListeners() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        JobServices jobService = new JobServices();

                        boolean callStatus = jobService.doActionRevertPickupJob(context, jobResponse.id, screenName, new JobServices.JobServiceListeners() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onSuccess(JQueryResults jobs) {

                            }

                            @Override
                            public void onSuccess(AJobResponse newJob) {
                                notifyJobUpdate(newJob, jobResponse);
                                progress.dismiss();
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                Log.e(exception.getMessage() + " At visitWithRevertPickupAction() of JobActionMap Class");
                                Utils.showAlertOnMainThread(context, exception.getMessage());
                                progress.dismiss();
                            }

                            @Override
                            public void onForceLogout(Exception exception) {
                                Log.e(exception.getMessage() + " At visitWithRevertPickupAction() of JobActionMap Class");
                                progress.dismiss();
                                MainActivity.sendLogoutRequest((Activity) context, exception);
                            }
                        });
                        if (!callStatus) {
                            progress.dismiss();
                        }
                    }
                }).start();

            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Chooses between removing and replacing the job. An empty job, or one whose state string
     * equals the Completed name, removes the old job by id; any other state replaces it. For
     * example, state "Completed" removes the job, and any other state becomes an update.
     */
    private void tryUpdateRemoveOperation(AJobResponse newJob) {
        if (newJob.isEmpty() || newJob.state.equals(AJobResponse.JobStates.Completed.toString())) {
            notifyJobRemoved(jobResponse);
        } else {
            notifyJobUpdate(newJob, jobResponse);
        }
    }

    //region iJobVisitor Implementation

    @Override
    public void visitWithCancelAction(AJobAction jobAction) {
        // Cancel, force pickup, reject and force complete all open JobCancelDialog with their own
        // action, and each outcome returns through onDone.
        JobCancelDialog cancelView = new JobCancelDialog(context, jobResponse, jobAction, screenName, this);
        cancelView.show();
    }

    @Override
    public void visitWithCompleteAction(AJobAction jobAction) {
        openCompleteView(jobAction);
    }

    @Override
    public void visitWithIgnoreAction(AJobAction jobAction) {
        ignoreActionOperation();
    }

    @Override
    public void visitWithPickupAction(AJobAction jobAction) {
        pickupActionOperation(jobAction);
    }

    @Override
    public void visitWithRevertPickupAction(AJobAction jobAction) {
        revertPickupActionOperation();
    }

    @Override
    public void visitWithSignedPickupAction(AJobAction jobAction) {
        signedPickupOperation(jobAction);
    }

    @Override
    public void visitWithForcePickupAction(AJobAction jobAction) {
        JobCancelDialog cancelView = new JobCancelDialog(context, jobResponse, jobAction, screenName, this);
        cancelView.show();
    }

    @Override
    public void visitWithRejectAction(AJobAction jobAction) {
        JobCancelDialog cancelView = new JobCancelDialog(context, jobResponse, jobAction, screenName, this);
        cancelView.show();
    }

    @Override
    public void visitWithRedeliveryAction(AJobAction jobAction) {
        // The redelivery dialog does not receive the action, only the job and this listener.
        new JobRedeliveryDialog(context, jobResponse, this).show();
    }

    @Override
    public void visitWithRouteAction(AJobAction jobAction) {
        // The route, assign and assign-network actions share openAssignView and differ only in the
        // resource identity (Bridge, Driver, Network) and the screen title.
        openAssignView(IAssignResourceIdentity.Bridge, context.getString(R.string.select_route));
    }

    @Override
    public void visitWithAssignAction(AJobAction jobAction) {
        openAssignView(IAssignResourceIdentity.Driver, context.getString(R.string.select_courier));
    }

    @Override
    public void visitWithForceCompleteAction(AJobAction jobAction) {
        JobCancelDialog cancelView = new JobCancelDialog(context, jobResponse, jobAction, screenName, this);
        cancelView.show();
    }

    @Override
    public void visitWithAssignNetworkAction(AJobAction jobAction) {
        openAssignView(IAssignResourceIdentity.Network, context.getString(R.string.select_network));
    }

    @Override
    public void visitWithBoostAction(AJobAction jobAction) {
        // The boost outcome returns through onBoostDone, which always updates the job and never
        // removes it.
        JobBoostDialog boostView = new JobBoostDialog(context, jobResponse, jobAction, screenName,this);
        boostView.show();
    }

    @Override
    public void visitWithTakeAction(AJobAction jobAction) {
        takeActionOperation();
    }

    @Override
    public void visitWithTakeOverAction(AJobAction jobAction) {
        takeOverActionOpration();
    }

    /**
     * This action is accepted but has no effect here.
     */
    @Override
    public void visitWithMakePaymentAction(AJobAction jobAction) {

    }


    //endregion



    //region JobCancelDialogListener implementation

    @Override
    public void onDone(AJobResponse newJob) {
        // Called by JobCancelDialog for cancel, force pickup, reject and force complete; the
        // returned job may mean removal.
        Log.i("New Job Is Empty ===>>> " + newJob.isEmpty());
        tryUpdateRemoveOperation(newJob);
    }

    @Override
    public void onCancel()
    {

    }

    //endregion

    //region JobBoostDialogListener implementation
    @Override
    public void onBoostDone(AJobResponse newJob) {
       // A boost always yields an update, even when the returned job is empty.
       notifyJobUpdate(newJob,jobResponse);
    }

    @Override
    public void onBoostCancel()
    {
        //Do Nothing
    }
    //endregion

    //region JobSignatureDialogListener implementation

    @Override
    public void onSignDone(AJobResponse newJob) {
        Log.i("New job is empty on signature ===>>> " + newJob.isEmpty());
        // An empty or completed job after signing removes the job from the context.
        tryUpdateRemoveOperation(newJob);
    }

    @Override
    public void onSignCancel()
    {

    }

    //endregion

    //region JobRedeliveryDialogListener implementation

    @Override
    public void onRedeliveryCancel() {
        //Do Nothing
    }

    @Override
    public void onRedeliveryDone(AJobResponse newJob) {
        // Redelivery results get the same remove-or-update decision as cancel and signature.
        tryUpdateRemoveOperation(newJob);
    }

    //endregion

    //region ConfirmPackageListener implementation

    @Override
    public void onParcelConfirmed(AJobAction action) {
        // The unsigned path goes straight to the pickup request.
        pickupAction(action);
    }

    @Override
    public void onSignedParcelConfirmed(AJobAction action) {
        // The signed path collects a signature first; its result arrives in onSignDone.
        openPickupSignatureDialog(action);
    }

    //endregion

    //region CompleteTaskFragmentListener Implementation

    @Override
    public void onTaskCompleted(AJobResponse newJob) {
        // Completing tasks can finish the job, in which case tryUpdateRemoveOperation removes it.
        tryUpdateRemoveOperation(newJob);
    }

    //endregion

}
