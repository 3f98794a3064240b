/*
 * Shows the confirmation text of an ATaskConfirmAction and submits that action when the host asks.
 * setConfirmAction must be called before the view is created, because setupUIComponents reads the
 * text and then reports a change, which lets the host enable done at once if the action is already
 * completed. On submission, a worker thread builds the request from the action, actionFor and ids
 * and hands it to TSOfflineActionRequestor. The requestor's result either finishes the host with
 * the response or shows the error, and a progress dialog covers the whole call.
 */
package com.torravan.courier.tasksys.tasks.actions.confirm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskConfirmAction;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionRequestor;

import org.json.JSONObject;

public class TaskConfirmActionFragment extends TSBaseActionFragment
{
    private ATaskConfirmAction confirmAction;
    private TextView confirmText;

    public TaskConfirmActionFragment()
    {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.ts_view_action_confirm, container, false);

        confirmText = v.findViewById(R.id.confirm_text);

        setupUIComponents();

        return v;
    }

    private void setupUIComponents()
    {
        confirmText.setText(confirmAction.confirmText);

        // Reporting right after binding lets the host check isCompleted straight away; nothing
        // else in this class signals a change, so without this done would stay disabled.
        if(listener != null) listener.onTaskFragmentChanged();
    }

    // region | Requestors

    public void requestActionSubmission()
    {
        super.requestActionSubmission();

        performConfirmAction();
    }

    private void performConfirmAction()
    {
        // Created on the calling thread before the worker starts; both callbacks dismiss it, so
        // either outcome ends the progress display.
        final ProgressDialog progress = Utils.getProgress(getContext(), getContext().getString(R.string.performing_action));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Building the request and running the requestor happen off the UI thread, so
                // callbacks may arrive on a worker thread; this is why the host posts its close to
                // the UI thread and the failure path uses showAlertOnMainThread.
                TaskServices 	ts 	= new TaskServices();
                JSONObject request 	= ts.getConfirmActionRequest(confirmAction, actionFor, ids);

                TSOfflineActionRequestor requestor = new TSOfflineActionRequestor(getActivity(), new TSOfflineActionRequestor.TSOfflineActionRequestorListener() {
                    @Override
                    public void onSuccess(ATaskActionResponse actionResponse) {
                        // The host passes the response to its owner and schedules its own close;
                        // the dialog is dismissed afterwards.
                        if(listener != null) listener.onTaskFragmentDone(actionResponse);

                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Exception e)
                    {
                        // The error is only logged and shown, and the host is not told, so the
                        // screen stays open with its buttons unchanged.
                        Log.e(e.getMessage() + " At performConfirmAction() of TaskConfirmActionFragment");

                        Utils.showAlertOnMainThread(getContext(), e.getMessage());

                        progress.dismiss();
                    }
                });

                requestor.request(getIDsStr(), confirmAction, request);
            }
        }).start();
    }

    // ENDREGION

    // region | Getter and Setter

    public ATaskConfirmAction getConfirmAction()
    {
        return confirmAction;
    }

    public void setConfirmAction(ATaskConfirmAction confirmAction)
    {
        this.confirmAction = confirmAction;
    }

    // ENDREGION
}
