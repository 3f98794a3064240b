/*
 * Full-screen dialog where the user picks a redelivery reason for a job and submits it. onCreate
 * binds the views and creates an anonymous adapter whose hooks drive the expandable list and
 * refresh the Done button and empty text, then starts fetching reasons on a worker thread. On
 * success the reasons are sorted by order and handed to the adapter. Done sends the selected
 * reason's key and comment on another worker thread and passes the returned job to the listener.
 * Callback UI changes go through a main-looper Handler or view posts, and cancel stays disabled
 * while reasons load, which also blocks dismiss.
 */
package com.torravan.courier.jobs.redelivery;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobRedeliveryReason;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JobRedeliveryDialog extends Dialog {

    private final String TAG = "ash_redelivery";
    private Context context;

    private Button cancel, done;
    private TextView title;
    private TextView emptyTxt;
    private ProgressBar loader;

    private ExpandableListView redeliveryList;

    private JobRedeliveryDialogListener listener;

    private AJobResponse job;
    /**
     * The list starts empty so the adapter has a list before loading, and the fetched collection
     * later replaces it.
     */
    private ArrayList<AJobRedeliveryReason> data;

    /**
     * The Handler is bound to the main looper so worker-thread callbacks can update views through
     * it.
     */
    private Handler uiHandler;

    private JobRedeliveryAdapter adapter;

    public JobRedeliveryDialog(Context context, AJobResponse job, JobRedeliveryDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.listener = listener;
        this.job = job;
        this.data = new ArrayList<>();
        uiHandler = new Handler(Looper.getMainLooper());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redelivery_dialog);
        // The slide animation applies to both showing and dismissing the dialog.
        getWindow().getAttributes().windowAnimations = R.style.Slide_Up_Down_Anim;
        cancel = (Button) findViewById(R.id.cancel);
        done = (Button) findViewById(R.id.done);
        title = (TextView) findViewById(R.id.title);
        emptyTxt = (TextView) findViewById(R.id.empty_text);
        loader = (ProgressBar) findViewById(R.id.loader);
        redeliveryList = (ExpandableListView) findViewById(R.id.filter_list);
        setupUIComponents();
        initializeListeners();
        // The anonymous subclass ties the adapter's hooks to this dialog's list view and Done
        // button.
        adapter = new JobRedeliveryAdapter(context, data) {

            @Override
            public void expandGroup(int groupPos) {
                redeliveryList.expandGroup(groupPos);
            }

            @Override
            public void collapseGroup(int groupPos) {
                redeliveryList.collapseGroup(groupPos);
            }

            @Override
            public void ontextChanged() {
                enableDisableDone(isSelectionValid());
            }

            // This overrides the adapter's notification so every data change also re-checks Done
            // and toggles the empty text. For example, zero reasons shows the text.
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                enableDisableDone(isSelectionValid());
                showEmptyText(getGroupCount() == 0);
            }
        };
        redeliveryList.setAdapter(adapter);
        // Done starts disabled because nothing is selected yet.
        enableDisableDone(adapter.isSelectionValid());
        // The empty text is hidden before loading starts, and notifyDataSetChanged shows it later
        // if no reasons arrive.
        showEmptyText(false);
        // The load starts only after the adapter exists, because the success callback calls
        // adapter.updateRedeliveryAdapter.
        initalizeReasonsInBackground();
    }

    /**
     * The change is posted to the main thread so worker-thread callbacks can call this method.
     */
    private void enableDisableDone(final boolean status) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    done.setEnabled(status);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At enableDisableSelection(...) of JobFilterDialog");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Dismissal is ignored while cancel is disabled, which is the whole time reasons are
        // loading, so the dialog cannot close mid-load.
        if (cancel.isEnabled()) {
            super.dismiss();
        }
    }

    /**
     * The change is posted through the view so it runs on the UI thread even when a worker-thread
     * callback triggers it.
     */
    private void showEmptyText(final boolean status) {
        emptyTxt.post(new Runnable() {
            @Override
            public void run() {
                emptyTxt.setVisibility(status ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * This shows the loader and disables cancel, then calls the service on a new thread. The
     * loader is turned off and cancel is enabled again on success, failure, forced logout, or when
     * the call returns false.
     */
    private synchronized void initalizeReasonsInBackground() {
        //show loader,disable cancel
        enableDisableLoader(true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                JobServices jobService = new JobServices();
                boolean callStatus = jobService.getJobRedeliveryReasons(context, job.id, new JobServices.JobServiceListeners() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(JQueryResults jobs) {
                        Log.i("On Reason list fetch Completed!!!");
                        // The field is replaced by the fetched collection, and it is sorted before
                        // the adapter sees it.
                        data = jobs.getCollection();
                        sortListData();
                        // The adapter posts its refresh to the UI thread, which in turn updates
                        // Done and the empty text.
                        adapter.updateRedeliveryAdapter(data);
                        enableDisableLoader(false);
                    }

                    @Override
                    public void onSuccess(AJobResponse newJob) {

                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At initalizeReasonsInBackground(...) of JobRedeliveryDialog");
                        Utils.showAlertOnMainThread(context, error.getMessage());
                        enableDisableLoader(false);

                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At initalizeReasonsInBackground(...) of JobRedeliveryDialog");
                        enableDisableLoader(false);
                        // The context is cast to Activity for the logout request.
                        MainActivity.sendLogoutRequest((Activity) context, error);
                    }
                });

                if (!callStatus) {
                    enableDisableLoader(false);
                }
            }
        }).start();

    }

    /**
     * Sorts in ascending order of each reason's order field using its compareTo. For example,
     * orders 3, 1, 2 become 1, 2, 3.
     */
    private void sortListData() {
        if (data != null) {
            Collections.sort(data, new Comparator<AJobRedeliveryReason>() {

                @Override
                public int compare(AJobRedeliveryReason reason1, AJobRedeliveryReason reason2) {
                    return reason1.order.compareTo(reason2.order);
                }
            });
        }
    }

    /**
     * The visible loader and the disabled cancel always change together, so dismiss is blocked
     * exactly while the loader shows.
     */
    private void enableDisableLoader(final boolean status) {
        Log.e("Loader Handled Posted With Status => " + status);
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.e("Loader Handled Called With Status => " + status);
                try {
                    if (status) {
                        loader.setVisibility(View.VISIBLE);
                        cancel.setEnabled(false);
                    } else {
                        loader.setVisibility(View.GONE);
                        cancel.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At enableDisableLoader(...) of JobFilterDialog");
                }
            }
        });
    }

    private void setupUIComponents() {
        cancel.setVisibility(View.VISIBLE);
        done.setVisibility(View.VISIBLE);
        title.setText(context.getString(R.string.reason));
        title.setVisibility(View.VISIBLE);
        // The list view also uses the empty text as its empty view.
        redeliveryList.setEmptyView(findViewById(R.id.empty_text));

    }

    private void initializeListeners() {
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional. dismiss still runs afterwards and is ignored while
                // loading.
                if (listener != null) {
                    listener.onRedeliveryCancel();
                }
                dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getCurrSelection returns null when nothing is selected, so a tap with no reason
                // chosen does nothing.
                if (adapter.getCurrSelection() != null) {
                    redeliveryAction(adapter.getCurrSelection());
                }
            }
        });

    }

    /**
     * Shows a progress dialog, then sends the job id, the reason key and the comment text on a
     * worker thread. Success reports the new job and closes both dialogs. Failure shows an alert
     * and leaves this dialog open. Forced logout hands off to MainActivity.
     */
    private void redeliveryAction(final AJobRedeliveryReason reason) {
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.processing_job));
        new Thread(new Runnable() {

            @Override
            public void run() {
                JobServices jobService = new JobServices();
                boolean callStatus = jobService.doActionRedeliveryJob(context, job.id, reason.key, reason.tempDescHolder, new JobServices.JobServiceListeners() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(JQueryResults jobs) {

                    }

                    @Override
                    public void onSuccess(AJobResponse newJob) {
                        if (listener != null) {
                            listener.onRedeliveryDone(newJob);
                        }
                        progress.dismiss();
                        // This goes through the dismiss override, which closes the dialog only
                        // while cancel is enabled.
                        dismiss();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At redeliveryAction() of JobRedeliveryDialog");
                        Utils.showAlertOnMainThread(context, error.getMessage());
                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At redeliveryAction() of JobRedeliveryDialog");
                        progress.dismiss();
                        MainActivity.sendLogoutRequest((Activity) context, error);
                    }
                });

                // A false return also closes the progress dialog here.
                if (!callStatus) {
                    progress.dismiss();
                }
            }
        }).start();
    }


    /**
     * The caller implements this. onRedeliveryDone receives the job the service returned, and
     * onRedeliveryCancel fires before the cancel button calls dismiss.
     */
    public interface JobRedeliveryDialogListener {

        public void onRedeliveryCancel();

        public void onRedeliveryDone(AJobResponse job);
    }


}
