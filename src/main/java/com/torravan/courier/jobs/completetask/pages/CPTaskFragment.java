/*
 * Builds one editable row per custom property of an ATaskCollectCustomProperties task and writes
 * every edit straight back into that property. onCreateView inflates the page and fills it through
 * setupUIComponents, which asks each property to call back the matching visit overload. Text, ID
 * and numeric properties get a text field, options get a spinner, and money gets a field next to
 * its currency symbol. Each change listener updates the property and then calls notifyTaskUpdated.
 * taskInfo, TAG and notifyTaskUpdated come from TaskFragment.
 */
package com.torravan.courier.jobs.completetask.pages;

import android.graphics.Color;
import android.os.Bundle;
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

import com.torravan.common.model.completetasks.ATaskCollectCustomProperties;
import com.torravan.common.model.customproperty.ACustomIDProperty;
import com.torravan.common.model.customproperty.ACustomMoneyProperty;
import com.torravan.common.model.customproperty.ACustomNumericProeprty;
import com.torravan.common.model.customproperty.ACustomOptionProperty;
import com.torravan.common.model.customproperty.ACustomProperty;
import com.torravan.common.model.customproperty.ACustomTextProperty;
import com.torravan.common.model.customproperty.iCustomPropertyUIVisitor;
import com.torravan.common.model.job.AMoney;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

/**
 * Task page that collects the custom properties of the job's completion. Each property picks its
 * row through the visitor; edits go straight into the property objects and are reported through
 * notifyTaskUpdated.
 */
public class CPTaskFragment extends TaskFragment implements iCustomPropertyUIVisitor {

    /**
     * Shows the task's description above the property rows.
     */
    private TextView screenInfo;
    /**
     * Holds the property rows in list order.
     */
    private LinearLayout cpContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ts_view_action_customprop, container, false);
        screenInfo = (TextView) rootView.findViewById(R.id.screen_info);
        cpContainer = (LinearLayout) rootView.findViewById(R.id.cp_container);
        setupUIComponents();
        return rootView;
    }

    /**
     * Rows keep the order of the task's property list. A null view from the visit is skipped.
     */
    private void setupUIComponents() {
        screenInfo.setText(taskInfo.description);
        // The cast requires that this page was given an ATaskCollectCustomProperties; any other
        // task type throws ClassCastException here.
        for (ACustomProperty property : ((ATaskCollectCustomProperties) taskInfo).customProperties) {
            // Each property type calls back its own visit overload with itself.
            View view = property.iCustomPropertyUIVisit(this);
            if (view != null) {
                cpContainer.addView(view);
            }
        }
    }

    /**
     * Every row layout used here has title and description TextViews with these ids.
     */
    private void setupTitleDesc(ACustomProperty property, View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView description = (TextView) rootView.findViewById(R.id.description);
        title.setText(property.title);
        description.setText(property.description);
    }

    @Override
    public View visit(final ACustomTextProperty property) {
        // Inflated with a null parent because the row is added to cpContainer later; its layout
        // params then come from the container's defaults.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_text_view, null, false);
        EditText input = (EditText) rootView.findViewById(R.id.property_text);
        setupTitleDesc(property, rootView);
        // Set before the watcher is attached, so loading the stored value reports nothing.
        input.setText(property.getValue());
        input.addTextChangedListener(new TextChange() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the full text and notifies, so an emptied field stores the
                // empty string.
                property.setValue(s.toString());
                notifyTaskUpdated();
            }
        });
        return rootView;
    }

    @Override
    public View visit(final ACustomNumericProeprty property) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_text_view, null, false);
        EditText input = (EditText) rootView.findViewById(R.id.property_text);
        // Decimal input is allowed but no sign flag is set, so the keyboard offers no minus key.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setupTitleDesc(property, rootView);
        input.setText(String.valueOf(property.getValue()));
        input.addTextChangedListener(new TextChange() {
            @Override
            public void afterTextChanged(Editable s) {
                // Unparsable text (empty, ".") keeps the previous value and reports nothing.
                try {
                    // Typing "1", "12", "12." and "12.5" stores 1, 12, 12 and 12.5 in turn,
                    // notifying each time, since Double.parseDouble accepts a trailing dot.
                    property.setValue(Double.parseDouble(s.toString()));
                    notifyTaskUpdated();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + " At CPTaskFragment ACustomNumericProeprty change");
                }
            }
        });
        return rootView;
    }

    @Override
    public View visit(final ACustomOptionProperty property) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_option_view, null, false);
        setupTitleDesc(property, rootView);
        Spinner optionSpinner = (Spinner) rootView.findViewById(R.id.options);
        // One one-line dropdown item layout serves both the closed spinner and its list; both
        // overrides below enlarge the text to 22sp and make it black.
        int layout = android.R.layout.simple_dropdown_item_1line;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), layout, property.options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(22);
                view.setTextColor(Color.BLACK);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(22);
                view.setTextColor(Color.BLACK);
                return view;
            }
        };
        optionSpinner.setAdapter(adapter);
        // getPosition returns -1 when the stored selection is not among the options, and the
        // spinner then keeps its default first item.
        int pos = adapter.getPosition(property.getSelection());
        if (pos >= 0) {
            optionSpinner.setSelection(pos);
        }
        // The listener is attached after the initial selection is set; the spinner may still
        // report that selection once laid out, which stores the same option again and notifies.
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, which the property stores as no selection.
                property.setSelection(property.options.get(position));
                notifyTaskUpdated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return rootView;
    }

    @Override
    public View visit(final ACustomMoneyProperty property) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_money_view, null, false);
        TextView currency = (TextView) rootView.findViewById(R.id.amount_currency);
        EditText input = (EditText) rootView.findViewById(R.id.amount_text);
        setupTitleDesc(property, rootView);
        // The currency symbol is set once; edits change only the amount.
        AMoney money = property.getMoney();
        // A property without "money" has an empty amount and no currency.
        currency.setText(money.currency != null ? money.currency.symbol : "");
        input.setText(String.valueOf(money.value));
        input.addTextChangedListener(new TextChange() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The money object is fetched again on every change, its value replaced and
                    // set back, so the currency stays as loaded.
                    AMoney money = property.getMoney();
                    // Entering "7.50" stores 7.5; the field is not reformatted, so the text stays
                    // as typed.
                    money.value = Double.parseDouble(s.toString());
                    property.setMoney(money);
                    notifyTaskUpdated();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + " At CPTaskFragment ACustomMoneyProperty change");
                }
            }
        });
        return rootView;
    }

    @Override
    public View visit(final ACustomIDProperty property) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.cp_task_text_view, null, false);
        EditText input = (EditText) rootView.findViewById(R.id.property_text);
        setupTitleDesc(property, rootView);
        // ID properties use the plain text layout and keep the text as typed, with no input-type
        // restriction.
        input.setText(property.getValue());
        input.addTextChangedListener(new TextChange() {
            @Override
            public void afterTextChanged(Editable s) {
                property.setValue(s.toString());
                notifyTaskUpdated();
            }
        });
        return rootView;
    }

    /** A watcher that only acts once the text has changed. */
    private abstract static class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
