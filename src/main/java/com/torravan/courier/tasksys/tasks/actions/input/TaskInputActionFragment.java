/*
 * Edits the user text of an ATaskInputTextAction through a single text field, which is filled from
 * the action set through setTaskAction. Every edit is copied back into the action and reported to
 * the listener through onTaskFragmentChanged. The view also asks the host window to show the soft
 * keyboard. On submission the base step runs, then a background thread builds the user-input JSON
 * request and sends it through TSOfflineActionRequestor. The listener gets the response on
 * success, and the progress dialog is dismissed on either outcome.
 */
package com.torravan.courier.tasksys.tasks.actions.input;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskInputTextAction;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionRequestor;

import org.json.JSONObject;

public class TaskInputActionFragment extends TSBaseActionFragment {

    // ui components
    private EditText inputText;

    // data
    private ATaskInputTextAction taskAction;

    public TaskInputActionFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ts_view_action_input, container, false);
        inputText = (EditText) v.findViewById(R.id.input_text);

        // The text is filled before the watcher is attached, so the initial value is not reported
        // as a user change.
        setupUIComponents();
        setupListeners();

        // Changes the soft input mode of the host activity's whole window, not only of this
        // fragment's view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return v;
    }

    private void setupUIComponents() {
        // taskAction must already be set; it is read here without a null check.
        inputText.setText(taskAction.getUserInput());
    }

    private void setupListeners() {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so the model always holds the full current text.
                taskAction.setUserInput(s.toString());

                if (listener != null) {
                    listener.onTaskFragmentChanged();
                }
            }
        });
    }

    @Override
    public void requestActionSubmission() {
        // The base class step runs before this fragment's request is built and sent.
        super.requestActionSubmission();

        performInputTextAction();
    }

    private void performInputTextAction() {
        // Created before the worker thread starts; dismissed only from the requestor callbacks.
        final ProgressDialog progress = Utils.getProgress(getContext(), getContext().getString(R.string.performing_action));

        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskServices taskServices = new TaskServices();

                // actionFor and ids come from the base fragment; the request is built from the
                // text currently held in taskAction.
                JSONObject request = taskServices.getUserInputActionRequest(taskAction, actionFor, ids);

                TSOfflineActionRequestor requestor = new TSOfflineActionRequestor(getActivity(), new TSOfflineActionRequestor.TSOfflineActionRequestorListener() {
                    @Override
                    public void onSuccess(ATaskActionResponse actionResponse) {
                        if (listener != null) {
                            listener.onTaskFragmentDone(actionResponse);
                        }

                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(e.getMessage() + " At performInputTextAction() of TaskInputActionDialog");
                        // Shows the failure message to the user; the progress dialog is dismissed
                        // right after.
                        Utils.showAlertOnMainThread(getContext(), e.getMessage());

                        progress.dismiss();
                    }
                });

                // Hands the base class's ids string, the action and the JSON to the requestor.
                requestor.request(getIDsStr(), taskAction, request);
            }
        }).start();
    }

    public ATaskInputTextAction getTaskAction() {
        return taskAction;
    }

    /**
     * Must be called before onCreateView, which fills the field from this object.
     */
    public void setTaskAction(ATaskInputTextAction taskAction) {
        this.taskAction = taskAction;
    }
}
