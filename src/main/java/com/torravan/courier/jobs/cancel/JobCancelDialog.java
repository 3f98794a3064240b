/*
 * Asks for a reason, then runs one of four job requests on the server: cancel, reject, force
 * complete or force pickup. Done checks that the reason is not blank and passes this dialog as the
 * visitor to the action's iJobActionVisit. Of the visit methods, only the cancel, force complete,
 * reject and force pickup ones start a request; the rest are empty. Each request shows a progress
 * dialog and calls JobServices on a new thread with the job id, the reason and the screen name. On
 * success the delegate gets the returned job and both dialogs close. On failure the error is
 * logged and shown, and this dialog stays open. On forced logout a logout request is sent. Cancel
 * closes the dialog and tells the delegate.
 */
package com.torravan.courier.jobs.cancel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.iJobVisitor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.common.webservice.api.JobServices.JobServiceListeners;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;

public class JobCancelDialog extends Dialog implements OnClickListener, iJobVisitor {
    /**
     * Decides, through the visitor callbacks, which request Done starts.
     */
    public AJobAction jobAction;
    /**
     * onCancel is called only after a null check, but the success callbacks call onDone without
     * one. It must be non-null whenever a request can succeed.
     */
    public JobCancelDialogListener delegate;
    public AJobResponse job;
    private TextView title;
    /**
     * The job passed to the constructor; its id is sent with every request.
     */
    private AJobResponse jobResponse;
    private EditText cancelReasonTextView;
    /**
     * Cast to Activity on forced logout, so it must be an Activity.
     */
    private Context context;
    private Button cancelBtn, doneBtn;
    /**
     * Passed unchanged to every JobServices call.
     */
    private String screenName;

    public JobCancelDialog(Context context, AJobResponse job, AJobAction anAction, String screenName,
                           JobCancelDialogListener delegate) {
        // Uses the platform's translucent, no-title theme.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.jobResponse = job;
        this.context = context;
        this.delegate = delegate;
        this.jobAction = anAction;
        this.screenName = screenName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.job_cancel_view);
        cancelReasonTextView = (EditText) findViewById(R.id.reason_text);
        cancelBtn = (Button) findViewById(R.id.cancel);
        doneBtn = (Button) findViewById(R.id.done);
        title = (TextView) findViewById(R.id.title);
        cancelBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        cancelBtn.setVisibility(View.VISIBLE);
        doneBtn.setVisibility(View.VISIBLE);
        title.setText(context.getString(R.string.reason));
        // Asks for the soft keyboard to show, so the reason can be typed right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, then the optional delegate is told.
        if (v == cancelBtn) {
            dismiss();
            if (delegate != null)
                delegate.onCancel();
        } else {
            // Only the trimmed length is checked. "   " trims to length 0 and raises the alert,
            // while " late " passes. The untrimmed text is what gets sent.
            if (cancelReasonTextView.getText().toString().trim().length() > 0) {
                // The action calls back into one of the visit methods below. Only four of them
                // start a request.
                jobAction.iJobActionVisit(this);
            } else {
                Utils.alert(context, context.getString(R.string.give_reason));
            }
        }
    }

    private void rejectAction() {
        // The progress dialog is obtained on the calling thread before the worker starts. Each
        // path that ends the request dismisses it.
        final ProgressDialog progress = Utils.getProgress(context,
                context.getString(R.string.processing_job));
        // The service call runs on a new thread, off the thread that handled the click.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                // The reason is read from the field inside the worker, as typed and without
                // trimming.
                String reason = cancelReasonTextView.getText().toString();
                boolean callStatus = jobService.doActionRejectJob(context, jobResponse.id,
                        reason, screenName, new JobServiceListeners() {
                            // The no-argument and JQueryResults success callbacks are left empty.
                            // Only the job-bearing success callback finishes this request.
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onSuccess(AJobResponse job) {
                                // The delegate gets the returned job before the progress dialog
                                // and this dialog are dismissed.
                                delegate.onDone(job);
                                progress.dismiss();
                                dismiss();
                            }

                            @Override
                            public void onSuccess(JQueryResults results) {
                            }

                            @Override
                            public void onFailure(Exception ex) {
                                // Only the progress dialog is closed. This dialog stays open with
                                // the reason intact, so Done can be tapped again.
                                Log.e(ex.getMessage() + " At rejectAction() of JobCancelDialog Class");
                                Utils.showAlertOnMainThread(context, ex.getMessage());
                                progress.dismiss();
                            }

                            @Override
                            public void onForceLogout(Exception ex) {
                                Log.e(ex.getMessage() + " At rejectAction() of JobCancelDialog Class");
                                progress.dismiss();
                                // Relies on context being an Activity.
                                MainActivity.sendLogoutRequest((Activity) context, ex);
                            }
                        });
                // When the call returns false, the progress dialog is closed here and this dialog
                // stays open.
                if (!callStatus)
                    progress.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Same flow as rejectAction, but it calls doActionForceCompleteJob.
     */
    private void forceCompleteAction() {
        final ProgressDialog progress = Utils.getProgress(context,
                context.getString(R.string.processing_job));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                String reason = cancelReasonTextView.getText().toString();
                boolean callStatus = jobService.doActionForceCompleteJob(context, jobResponse.id,
                        reason, screenName, new JobServiceListeners() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onSuccess(AJobResponse job) {
                                delegate.onDone(job);
                                progress.dismiss();
                                dismiss();
                            }

                            @Override
                            public void onSuccess(JQueryResults results) {

                            }

                            @Override
                            public void onFailure(Exception ex) {
                                Log.e(ex.getMessage() + " At forceCompleteAction() of JobCancelDialog Class");
                                Utils.showAlertOnMainThread(context, ex.getMessage());
                                progress.dismiss();
                            }

                            @Override
                            public void onForceLogout(Exception ex) {
                                Log.e(ex.getMessage() + " At forceCompleteAction() of JobCancelDialog Class");
                                progress.dismiss();
                                MainActivity.sendLogoutRequest((Activity) context, ex);
                            }
                        });
                if (!callStatus)
                    progress.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Same flow as rejectAction, but it calls doActionForcePickupJob.
     */
    private void forcePickupAction() {
        final ProgressDialog progress = Utils.getProgress(context,
                context.getString(R.string.processing_job));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                String reason = cancelReasonTextView.getText().toString();
                boolean callStatus = jobService.doActionForcePickupJob(context, jobResponse.id,
                        reason, screenName, new JobServiceListeners() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onSuccess(AJobResponse job) {
                                delegate.onDone(job);
                                progress.dismiss();
                                dismiss();
                            }

                            @Override
                            public void onSuccess(JQueryResults results) {

                            }

                            @Override
                            public void onFailure(Exception ex) {
                                Log.e(ex.getMessage() + " At forceCompleteAction() of JobCancelDialog Class");
                                Utils.showAlertOnMainThread(context, ex.getMessage());
                                progress.dismiss();
                            }

                            @Override
                            public void onForceLogout(Exception ex) {
                                Log.e(ex.getMessage() + " At forceCompleteAction() of JobCancelDialog Class");
                                progress.dismiss();
                                MainActivity.sendLogoutRequest((Activity) context, ex);
                            }
                        });
                if (!callStatus)
                    progress.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Same flow as rejectAction, but it calls doActionCancelJob.
     */
    private void cancelAction() {
        final ProgressDialog progress = Utils.getProgress(context,
                context.getString(R.string.processing_job));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JobServices jobService = new JobServices();
                String reason = cancelReasonTextView.getText().toString();
                boolean callStatus = jobService.doActionCancelJob(context, jobResponse.id,
                        reason, screenName, new JobServiceListeners() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onSuccess(AJobResponse job) {
                                delegate.onDone(job);
                                progress.dismiss();
                                dismiss();
                            }

                            @Override
                            public void onSuccess(JQueryResults results) {

                            }

                            @Override
                            public void onFailure(Exception ex) {
                                Log.e(ex.getMessage() + " At cancelAction() of JobCancelDialog Class");
                                Utils.showAlertOnMainThread(context, ex.getMessage());
                                progress.dismiss();
                            }

                            @Override
                            public void onForceLogout(Exception ex) {
                                Log.e(ex.getMessage() + " At cancelAction() of JobCancelDialog Class");
                                progress.dismiss();
                                MainActivity.sendLogoutRequest((Activity) context, ex);
                            }
                        });
                if (!callStatus)
                    progress.dismiss();
            }
        });
        thread.start();
    }

    /**
     * When the action maps to an empty visit method like this one, tapping Done does nothing and
     * the dialog stays open.
     */
    @Override
    public void visitWithAssignAction(AJobAction jobAction) {
    }

    /**
     * Done on a cancel action sends the cancel request.
     */
    @Override
    public void visitWithCancelAction(AJobAction jobAction) {
        cancelAction();

    }

    @Override
    public void visitWithCompleteAction(AJobAction jobAction) {
    }

    /**
     * Done on a force-complete action sends the force-complete request.
     */
    @Override
    public void visitWithForceCompleteAction(AJobAction jobAction) {
        forceCompleteAction();
    }


    @Override
    public void visitWithIgnoreAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithPickupAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithRevertPickupAction(AJobAction jobAction) {
    }

    /**
     * Done on a reject action sends the reject request.
     */
    @Override
    public void visitWithRejectAction(AJobAction jobAction) {
        rejectAction();
    }

    @Override
    public void visitWithRedeliveryAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithRouteAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithTakeAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithTakeOverAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithAssignNetworkAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithBoostAction(AJobAction jobAction) {
    }

    @Override
    public void visitWithSignedPickupAction(AJobAction jobAction) {

    }

    /**
     * Done on a force-pickup action sends the force-pickup request.
     */
    @Override
    public void visitWithForcePickupAction(AJobAction jobAction) {
        forcePickupAction();
    }

    @Override
    public void visitWithMakePaymentAction(AJobAction jobAction) {
    }

    /**
     * onCancel runs after the dialog is dismissed by Cancel. onDone receives the job returned by a
     * successful request, before the dialogs close.
     */
    public interface JobCancelDialogListener {
        void onCancel();

        void onDone(AJobResponse job);
    }

}
