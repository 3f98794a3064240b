/*
 * Builds the signup form inside a given LinearLayout and keeps each row's typed value in a RowInfo
 * list that follows RegistrationFields order. The constructor fills that list, creates the shared
 * listeners and then inflates one row per entry, so each row finds its data and listeners already
 * in place. While the user types, the focus listener records which EditText is active, and the
 * single text watcher copies its text into that row's RowInfo. The watcher then redraws the tick
 * or cross indicator for that row and for any dependent row. getRegistrationData re-validates
 * every row with alerts and returns a filled model only when all pass.
 */
package com.torravan.courier.signup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torravan.common.model.registration.ARegistrationModel;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

import java.util.ArrayList;

public class RegistrationRenderer {
    /**
     * One RowInfo per RegistrationFields constant, in declaration order; values are read from
     * here, not from the EditTexts.
     */
    private ArrayList<RowInfo> data;
    private Context context;
    private LinearLayout parentLayout;
    private TextWatcher textChangeListener;
    /**
     * The EditText that currently holds focus, or null; the shared text watcher uses it to know
     * which row changed.
     */
    private EditText currTextFocus;
    private View.OnFocusChangeListener textFocusListener;
    public RegistrationRenderer(Context context,LinearLayout parentLayout){
        this.context = context;
        this.parentLayout = parentLayout;
        setupRowData();
        initializeListener();
        intializeViews();
    }

    private void setupRowData() {
        data = new ArrayList<RowInfo>();
        RegistrationFields[] types = RegistrationFields.values();

        for(int i=0;i<types.length;i++){
            data.add(new RowInfo(types[i]));
        }
    }

    /**
     * A NullPointerException while building is logged and ends the loop, so any later rows are not
     * added.
     */
    private void intializeViews(){
        try{
            for(int i=0;i<data.size();i++){
                parentLayout.addView(getView(data.get(i)));
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            Log.e(e.getMessage()+" At intializeViews() of RegistrationRenderer");
        }

    }
    private void initializeListener() {
        textFocusListener = new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus records the view; losing it clears the record only if it is still
                // this view, so a late loss event cannot wipe out a newer focus.
                if(hasFocus){
                    currTextFocus = (EditText)v;
                }else if(!hasFocus && v==currTextFocus){
                    currTextFocus = null;
                }
            }
        };
        textChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while no field is focused are not recorded; the watcher is shared by
                // all rows and finds the right RowInfo through the focused EditText's tag.
                if(currTextFocus!=null){
                    RowInfo rowInfo = (RowInfo) currTextFocus.getTag();
                    rowInfo.valueTxt = s.toString();
                    // The EditText's parent must be the row view that holds the indicator. Typing
                    // in email, for example, refreshes email's own icon and then confirm_email's,
                    // whose match result has just changed.
                    updateIndicator((View)currTextFocus.getParent(),rowInfo);
                    if(rowInfo.rowType.getDependentType()!=null)
                        updateIndicator(findView(rowInfo.rowType.getDependentType()),getRowInfo(rowInfo.rowType.getDependentType()));
                }
            }
        };
    }

    /**
     * Matches by the RegistrationFields tag set on each row view in getView; returns null if no
     * child carries that type.
     */
    private View findView(RegistrationFields rowType) {
        View vu=null;

        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            RegistrationFields type = (RegistrationFields) parentLayout.getChildAt(i).getTag();
            if (type == rowType){
                vu = parentLayout.getChildAt(i);
                break;
            }
        }
        return vu;
    }

    public View getView(RowInfo rowInfo){
        View convertView;
        convertView = LayoutInflater.from(context).inflate(R.layout.reg_row_view,null,false);
        setupRowConfiguration(convertView,rowInfo);
        convertView.setTag(rowInfo.rowType);
        return convertView;
    }

    private void setupRowConfiguration(View v,RowInfo rowInfo){
        EditText dataTxt = (EditText) v.findViewById(R.id.data_text);
        dataTxt.setHint(context.getString(rowInfo.rowType.getHint()));
        dataTxt.setInputType(rowInfo.rowType.getInputType());
        // The text is set before the watcher is attached, so filling the initial value does not
        // trigger afterTextChanged.
        dataTxt.setText(rowInfo.valueTxt);
        // The RowInfo tag is how the watcher maps a focused EditText back to its data.
        dataTxt.setTag(rowInfo);
        dataTxt.addTextChangedListener(textChangeListener);
        dataTxt.setOnFocusChangeListener(textFocusListener);
        updateIndicator(v,rowInfo);
    }

    private void updateIndicator(View v, RowInfo rowInfo) {
        // getMatcher may return null, in which case getRowInfo also returns null and isValid skips
        // any comparison; alerts stay off because this runs on every keystroke.
        RowInfo depRowInfo = getRowInfo(rowInfo.rowType.getMatcher());
        boolean isValid = rowInfo.rowType.isValid(context,rowInfo,depRowInfo,false);
        ImageView indicator = (ImageView) v.findViewById(R.id.value_indicator);
        indicator.setImageResource(isValid? R.drawable.correct_ico:R.drawable.wrong_ico);
    }

    public ARegistrationModel getRegistrationData(){
        boolean status = true;
        ARegistrationModel model=null;

        for(int i=0;i<data.size();i++){
            RowInfo rowInfo = data.get(i);
            RowInfo depRowInfo = getRowInfo(rowInfo.rowType.getMatcher());
            // Stops at the first failing row in form order, so with alerts on only that row is
            // reported and null is returned.
            if(!rowInfo.rowType.isValid(context,rowInfo,depRowInfo,true)){
                status = false;
                break;
            }
        }
        if(status){
            // Only the four primary values are copied; the confirm rows exist only to be checked
            // against them.
            model = new ARegistrationModel();
            model.firstName = getRowInfo(RegistrationFields.first_name).valueTxt;
            model.lastName = getRowInfo(RegistrationFields.last_name).valueTxt;
            model.email = getRowInfo(RegistrationFields.email).valueTxt;
            model.password = getRowInfo(RegistrationFields.password).valueTxt;
        }

        return model;
    }

    /**
     * Linear search by identity; a null type yields null, as does a type with no row.
     */
    private RowInfo getRowInfo(RegistrationFields type){
        RowInfo rowInfo = null;

        if(type!=null){
            for(int i=0;i<data.size();i++){
                if(data.get(i).rowType==type){
                    rowInfo = data.get(i);
                    break;
                }
            }
        }
        return rowInfo;
    }


    class RowInfo{
        RegistrationFields rowType;
        String valueTxt;

        public RowInfo(RegistrationFields rowType) {
            initialize(rowType);
        }

        void initialize(RegistrationFields rowType){
            this.rowType = rowType;
            // Starts as an empty string rather than null, so validation and setText always receive
            // a string.
            valueTxt = "";
        }
    }
}
