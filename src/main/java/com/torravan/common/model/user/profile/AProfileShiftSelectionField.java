/*
 * A multi-selection profile field for working shifts. It offers three localized shift times, sits
 * fourth in sort order, and uses the working hours constant as its key.
 */
package com.torravan.common.model.user.profile;

import android.content.Context;

import com.torravan.common.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AProfileShiftSelectionField extends AProfileMultiSelectionField {

    public AProfileShiftSelectionField(Context context, JSONObject map){
        super(map);

        allValues = getListData(context);
        fieldTitle = context.getString(R.string.shift);
        multiSelectionType = MultiSelectionType.MultiSelectionTypeShifts;
        fieldInfo = context.getString(R.string.shift_desc);
        fieldSequence = 4;
        profileFieldType = FIELD_WORKING_HOURS;
    }

    @Override
    public void visit(IProfileFieldVisitor visitor) {

        // The parent's empty visit runs first, then the visitor is called with this shift field's
        // own type.
        super.visit(visitor);
        visitor.visitWithProfileField(this);
    }

    //Get List Data in a private method for clarity shift.
    private ArrayList<String> getListData(Context context){

        ArrayList<String> values = new ArrayList<>();
        values.add(context.getString(R.string.shift_time_one));
        values.add(context.getString(R.string.shift_time_two));
        values.add(context.getString(R.string.shift_time_three));
        return values;
    }
}
