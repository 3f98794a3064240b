/*
 * Shows a spinner of the exception action's available options and a free-text field, both filled
 * from the ATaskExceptionAction given through setExceptionAction. Each spinner pick or text edit
 * is written straight back into that action object, and the listener is told through
 * onTaskFragmentChanged. When submission is requested, the base class step runs first. A
 * background thread then builds a JSON request from the action, actionFor and ids and passes it to
 * TSOfflineActionRequestor. On success the listener gets onTaskFragmentDone, and the progress
 * dialog is dismissed on success or failure.
 */
package com.torravan.courier.tasksys.tasks.actions.exception;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskExceptionAction;
import com.torravan.common.model.tasksys.tasks.ATSOption;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionRequestor;

import org.json.JSONObject;

public class TaskExceptionActionFragment extends TSBaseActionFragment {

    /**
     * Model shared by the view and the request: the widgets are filled from it, the listeners
     * change it, and the same object is later turned into the request. It must be set before
     * onCreateView, because setupUIComponents reads it without a null check.
     */
    private ATaskExceptionAction exceptionAction;

    // ui components
    private Spinner optionsList;
    private EditText userInput;

    public TaskExceptionActionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ts_view_action_exception, container, false);
        optionsList = (Spinner) v.findViewById(R.id.options_list);
        userInput = (EditText) v.findViewById(R.id.user_input);

        // The widgets are filled before the listeners are attached, so the initial setText does
        // not reach the text watcher and does not report a change.
        setupUIComponents();
        setupListeners();

        return v;
    }

    private void setupUIComponents() {
        setupOptions();

        userInput.setText(exceptionAction.getUserInput());

        // setupOptions has already set the adapter, so this position indexes that list. indexOf
        // relies on the options' equals, so with options [A, B] and B selected, position 1 is
        // shown; it yields -1 when the selected option is absent or null.
        optionsList.setSelection(exceptionAction.availableOptions.indexOf(exceptionAction.getSelectedOption()));
    }

    private void setupListeners() {
        optionsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built on this same availableOptions list, so a spinner position
                // maps directly to a list index. Picking row 1 stores availableOptions.get(1).
                exceptionAction.setSelectedOption(exceptionAction.availableOptions.get(position));

                if (listener != null) {
                    listener.onTaskFragmentChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after every edit, so the model always holds the full
                // current text rather than the changed part.
                exceptionAction.setUserInput(s.toString());

                if (listener != null) {
                    listener.onTaskFragmentChanged();
                }
            }
        });
    }

    /**
     * The adapter is backed by exceptionAction.availableOptions itself. Both the closed view and
     * the dropdown rows show each option's value field, not what the adapter would render from the
     * object by default.
     */
    private void setupOptions() {
        ArrayAdapter<ATSOption> adapter = new ArrayAdapter<ATSOption>(getActivity(),
                android.R.layout.simple_dropdown_item_1line,
                exceptionAction.availableOptions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View vu = super.getView(position, convertView, parent);

                TextView tv = (TextView) vu;

                updateText(tv, position);

                // Only the closed spinner view gets white text; dropdown rows keep the colour set
                // by the text appearance.
                tv.setTextColor(Color.WHITE);

                return vu;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View vu = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) vu;
                updateText(tv, position);

                return vu;
            }

            // Shared by getView and getDropDownView so both show the same label, taken from the
            // option at the same position in the backing list.
            private void updateText(TextView tv, int position) {
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                tv.setText(exceptionAction.availableOptions.get(position).value);
            }
        };

        optionsList.setAdapter(adapter);
    }

    @Override
    public void requestActionSubmission() {
        // The base class step runs before the request is built.
        super.requestActionSubmission();

        performExceptionAction();
    }

    private void performExceptionAction() {
        // The progress dialog is created on the calling thread before the worker starts; only the
        // requestor callbacks dismiss it.
        final ProgressDialog progress = Utils.getProgress(getContext(), getContext().getString(R.string.performing_action));

        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskServices taskServices = new TaskServices();

                // actionFor and ids are fields of the base fragment; the request carries the
                // user's current option and text as held in exceptionAction.
                JSONObject request = taskServices.getExceptionActionRequest(exceptionAction, actionFor, ids);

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
                        Log.e(e.getMessage() + " At performExceptionAction() of TaskExceptionActionFragment");
                        // The failure message is logged and also shown to the user, and the
                        // progress dialog is dismissed afterwards so it does not stay on screen.
                        Utils.showAlertOnMainThread(getContext(), e.getMessage());

                        progress.dismiss();
                    }
                });

                // Passes the base class's ids string, the action and the built JSON to the
                // requestor, which reports back through the listener above.
                requestor.request(getIDsStr(), exceptionAction, request);
            }
        }).start();
    }

    public ATaskExceptionAction getExceptionAction() {
        return exceptionAction;
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView fills the widgets
     * from this object.
     */
    public void setExceptionAction(ATaskExceptionAction exceptionAction) {
        this.exceptionAction = exceptionAction;
    }
}
