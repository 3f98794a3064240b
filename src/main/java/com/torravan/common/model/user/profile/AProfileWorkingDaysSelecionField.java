/*
 * A multi-selection profile field for working days. Its localized options are the seven weekdays
 * starting with Sunday, plus public holidays.
 */
package com.torravan.common.model.user.profile;

import android.content.Context;

import com.torravan.common.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AProfileWorkingDaysSelecionField extends AProfileMultiSelectionField {

        public AProfileWorkingDaysSelecionField(Context context, JSONObject map){
            super(map);

            allValues = getListData(context);
            fieldTitle = context.getString(R.string.days);
            // multiSelectionType is the shifts value, so any code that branches on it handles this
            // field the way it handles the shift field.
            multiSelectionType = MultiSelectionType.MultiSelectionTypeShifts;
            fieldInfo = context.getString(R.string.days_desc);
            // Sequence 5 equals the area field's; Collections.sort is stable, so these two keep
            // the order in which they were added to the list.
            fieldSequence = 5;
            profileFieldType = FIELD_WORKING_DAYS;
        }

        @Override
        public void visit(IProfileFieldVisitor visitor) {

            super.visit(visitor);
            visitor.visitWithProfileField(this);
        }

        //Get List Data in a private method for clarity days.
        private ArrayList<String> getListData(Context context){

            ArrayList<String> values = new ArrayList<>();
            values.add(context.getString(R.string.sunday));
            values.add(context.getString(R.string.monday));
            values.add(context.getString(R.string.tuesday));
            values.add(context.getString(R.string.wednesday));
            values.add(context.getString(R.string.thursday));
            values.add(context.getString(R.string.friday));
            values.add(context.getString(R.string.saturday));
            values.add(context.getString(R.string.public_holidays));
            return values;
        }

}
