/*
 * Builds an editable form for a custom-property task action and submits it. onCreateView inflates
 * the layout, and setupUIComponents passes this fragment as a visitor to every property in the
 * action's five typed lists: ID, money, numeric, option and text. The matching visit overload
 * inflates a row, fills it from the property and attaches a listener that writes each edit back
 * into that property and calls notifyTaskUpdated. Because edits change the action's own property
 * objects, submission builds its request from customPropertyAction on a worker thread and hands it
 * to the offline requestor. setCustomPropertyAction must be called before the view is created,
 * since setupUIComponents reads the action at once.
 */
package com.torravan.courier.tasksys.tasks.actions.customprop;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torravan.common.model.tasksys.ATSMoney;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskCustomPropertyAction;
import com.torravan.common.model.tasksys.customproperty.ATSCustomIDProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomMoneyProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomNumericProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomOptionProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomTextProperty;
import com.torravan.common.model.tasksys.customproperty.iTSCustomPropertyUIVisitor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionRequestor;

import java.util.ArrayList;

import org.json.JSONObject;

public class TaskCustomPropertyFragment extends TSBaseActionFragment implements iTSCustomPropertyUIVisitor {
    private TextView screenInfo;
    private LinearLayout cpContainer;

    /**
     * The action being edited. The row listeners change its properties, and the submission thread
     * reads it to build the request.
     */
    private ATaskCustomPropertyAction customPropertyAction;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ts_view_action_customprop, container, false);
        screenInfo = v.findViewById(R.id.screen_info);
        cpContainer = v.findViewById(R.id.cp_container);
        // Runs after both views are looked up, because the row builders add their views to
        // cpContainer.
        setupUIComponents();
        return v;
    }

    private void setupUIComponents() {
        screenInfo.setText(customPropertyAction.description);

        Log.i("ash_ts_actions", "TS ID Custom Properties Count: " + customPropertyAction.idCustomProperties.size());
        // Rows are added grouped by type: all ID rows, then money, numeric, option and text rows.
        this.setupCustomPropertyUI(customPropertyAction.idCustomProperties);
        Log.i("ash_ts_actions", "TS Money Custom Properties Count: " + customPropertyAction.moneyCustomProperties.size());
        this.setupCustomPropertyUI(customPropertyAction.moneyCustomProperties);
        Log.i("ash_ts_actions", "TS Numeric Custom Properties Count: " + customPropertyAction.numericCustomProperties.size());
        this.setupCustomPropertyUI(customPropertyAction.numericCustomProperties);
        Log.i("ash_ts_actions", "TS Options Custom Properties Count: " + customPropertyAction.optionsCustomProperties.size());
        this.setupCustomPropertyUI(customPropertyAction.optionsCustomProperties);
        Log.i("ash_ts_actions", "TS Text Custom Properties Count: " + customPropertyAction.textCustomProperties.size());
        this.setupCustomPropertyUI(customPropertyAction.textCustomProperties);
    }

    private void setupCustomPropertyUI(ArrayList<ATSCustomProperty> customProperties) {
        for (ATSCustomProperty property : customProperties) {
            // Each property calls back the visit overload for its own concrete type, so no type
            // checks are needed here. A null result adds no row.
            View view = property.iTSCustomPropertyUIVisit(this);
            if(view != null) {
                // Rows are inflated with no parent, so they only join the layout here.
                cpContainer.addView(view);
            }
        }
    }

    @Override
    public void requestActionSubmission() {
        super.requestActionSubmission();
        performCustomPropertyAction();
    }

    private void performCustomPropertyAction() {
        // The dialog is created on the calling thread before the worker starts. Both requestor
        // callbacks dismiss it, so either outcome closes it.
        final ProgressDialog progress = Utils.getProgress(getContext(), getContext().getString(R.string.performing_action));
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskServices taskServices = new TaskServices();
                // Runs off the main thread. The request combines the edited action with the
                // inherited actionFor and ids fields.
                JSONObject request = taskServices.getCustomPropertyActionRequest(customPropertyAction, actionFor, ids);

                TSOfflineActionRequestor requestor = new TSOfflineActionRequestor(getActivity(), new TSOfflineActionRequestor.TSOfflineActionRequestorListener() {
                    @Override
                    public void onSuccess(ATaskActionResponse actionResponse) {
                        // The listener is optional, so success without one just closes the dialog.
                        if(listener != null) {
                            listener.onTaskFragmentDone(actionResponse);
                        }
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(e.getMessage() + " At performConfirmAction() of TaskCustomPropertyFragment");
                        // The alert goes through a main-thread helper because this callback is not
                        // guaranteed to run on the UI thread.
                        Utils.showAlertOnMainThread(getContext(), e.getMessage());
                        progress.dismiss();
                    }
                });
                // The requestor receives the joined ID string, the action and the prebuilt JSON.
                // Which callback fires depends on its result.
                requestor.request(getIDsStr(), customPropertyAction, request);
            }
        }).start();
    }

    public ATaskCustomPropertyAction getCustomPropertyAction() {
        return customPropertyAction;
    }

    public void setCustomPropertyAction(ATaskCustomPropertyAction customPropertyAction) {
        this.customPropertyAction = customPropertyAction;
    }

    /**
     * Every row layout passed here must contain title and description views, because both are
     * filled without null checks.
     */
    private void setupTitleDesc(ATSCustomProperty property, View rootView) {
        TextView title = rootView.findViewById(R.id.title);
        TextView description = rootView.findViewById(R.id.description);
        title.setText(property.title);
        description.setText(property.description);
    }

    @Override
    public View visit(final ATSCustomIDProperty property) {
        // The same text-row layout serves ID, numeric and text properties. Only the input type and
        // the value conversion differ.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_text_view, null, false);
        final EditText input = (EditText) rootView.findViewById(R.id.property_text);
        setupTitleDesc(property, rootView);
        // The value is filled in before the watcher is attached, so loading the row does not count
        // as a user edit.
        input.setText(property.getValue());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change writes the whole field text back and reports the task as updated.
                property.setValue(s.toString());
                notifyTaskUpdated();
            }
        });
        return rootView;
    }

    @Override
    public View visit(final ATSCustomMoneyProperty property) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_money_view, null, false);
        TextView currency = rootView.findViewById(R.id.amount_currency);
        final EditText input = (EditText) rootView.findViewById(R.id.amount_text);
        setupTitleDesc(property, rootView);
        currency.setText(property.getMoney().symbol);
        // String.valueOf renders the stored amount, so a value of 10 shows as "10.0" and 12.5 as
        // "12.5".
        input.setText(String.valueOf(property.getMoney().value));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The ATSMoney from getMoney is changed in place and then set back. Text that does
                // not parse, such as "1.2.3" or a cleared field, throws NumberFormatException. It
                // is caught here, so the property keeps its last valid amount and no update is
                // reported.
                try {
                    ATSMoney money = property.getMoney();
                    money.value = Double.parseDouble(s.toString());
                    property.setMoney(money);
                    notifyTaskUpdated();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("ash_ts_actions", e.getMessage() + " At TaskCustomPropertyFragment ACustomMoneyProperty change");
                }
            }
        });
        return rootView;
    }

    @Override
    public View visit(final ATSCustomNumericProperty property) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_text_view, null, false);
        final EditText input = (EditText) rootView.findViewById(R.id.property_text);
        // Allows digits and a decimal point. The signed flag is not set, so the keyboard offers no
        // minus sign.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setupTitleDesc(property, rootView);
        input.setText(String.valueOf(property.getValue()));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // As with money, unparseable text is caught, leaving the previous number and
                    // sending no notification.
                    property.setValue(Double.parseDouble(s.toString()));
                    notifyTaskUpdated();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("ash_ts_actions", e.getMessage() + " At TaskCustomPropertyFragment ACustomNumericProeprty change");
                }
            }
        });
        return rootView;
    }

    @Override
    public View visit(final ATSCustomTextProperty property) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_text_view, null, false);
        EditText input = (EditText) rootView.findViewById(R.id.property_text);
        setupTitleDesc(property, rootView);
        input.setText(property.getValue());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                property.setValue(s.toString());
                notifyTaskUpdated();
            }
        });
        return rootView;
    }

    @Override
    public View visit(final ATSCustomOptionProperty property) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_option_view, null, false);
        setupTitleDesc(property, rootView);
        Spinner optionSpinner = (Spinner) rootView.findViewById(R.id.options);
        // A stock one-line dropdown item from the platform is used for each option.
        int layout = android.R.layout.simple_dropdown_item_1line;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), layout, property.options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Option text is forced to size 22 in black on the closed spinner.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(22);
                view.setTextColor(Color.BLACK);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows are built with getView, so they use the same item layout and
                // styling as the closed spinner.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(22);
                view.setTextColor(Color.BLACK);
                return view;
            }
        };
        optionSpinner.setAdapter(adapter);
        // getPosition returns -1 when the stored selection is not among the options. The spinner
        // then stays on its default first item.
        int pos = adapter.getPosition(property.getSelection());
        if (pos >= 0) {
            optionSpinner.setSelection(pos);
        }
        // The listener is attached after the initial selection is set. A Spinner still reports its
        // shown item once laid out, so the property gets that option and an update is sent.
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes property.options, the same list backing the adapter, so
                // positions line up.
                property.setSelection(property.options.get(position));
                notifyTaskUpdated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }
}
