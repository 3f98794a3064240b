/*
 * A multi-selection profile field for vehicle types, offering five localized options and placed
 * third in sort order.
 */
package com.torravan.common.model.user.profile;

import android.content.Context;

import com.torravan.common.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AProfileVehicleSelectionField extends AProfileMultiSelectionField {

    public AProfileVehicleSelectionField(Context context, JSONObject map){

        // The parent has already filled selectedValues from the map here, so only the options and
        // metadata are set afterwards.
        super(map);
        allValues = getListData(context);

        fieldTitle = context.getString(R.string.fleet);
        multiSelectionType = MultiSelectionType.MultiSelectionTypeVehicles;
        fieldInfo = context.getString(R.string.fleet_desc);
        fieldSequence = 3;
        profileFieldType = FIELD_VEHICLE_TYPE;
    }

    @Override
    public void visit(IProfileFieldVisitor visitor) {

        super.visit(visitor);
        visitor.visitWithProfileField(this);
    }

    /**
     * Builds a new list for each construction, in display order from public transport to motor
     * bike.
     */
    private ArrayList<String> getListData(Context context){

        ArrayList<String> values = new ArrayList<>();
        values.add(context.getString(R.string.public_transport));
        values.add(context.getString(R.string.car));
        values.add(context.getString(R.string.van));
        values.add(context.getString(R.string.bicycle));
        values.add(context.getString(R.string.motor_bike));
        return values;
    }
}
