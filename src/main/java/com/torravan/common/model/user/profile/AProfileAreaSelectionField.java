/*
 * A multi-selection profile field for working areas. Its options are five localized area names,
 * and its selected values come from the parent's parsing of the JSON map.
 */
package com.torravan.common.model.user.profile;

import android.content.Context;

import com.torravan.common.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AProfileAreaSelectionField extends AProfileMultiSelectionField {

    public AProfileAreaSelectionField(Context context, JSONObject map){
        super(map);

        // By this point the parent constructor has already set selectedValues and inComplete, so
        // only the fixed options and metadata are set here.
        allValues = getListData(context);
        fieldTitle = context.getString(R.string.areas);
        multiSelectionType = MultiSelectionType.MultiSelectionTypeAreas;
        fieldInfo = context.getString(R.string.area_desc);
        fieldSequence = 5;
        profileFieldType = FIELD_WORKING_AREAS;
    }

    @Override
    public void visit(IProfileFieldVisitor visitor) {

        // The parent's visit runs first, then the visitor is called with this object's own type,
        // which picks the matching overload at compile time.
        super.visit(visitor);
        visitor.visitWithProfileField(this);
    }

    //Get List Data in a private method for clarity Areas.
    private ArrayList<String> getListData(Context context){

        ArrayList<String> values = new ArrayList<>();
        values.add(context.getString(R.string.north));
        values.add(context.getString(R.string.south));
        values.add(context.getString(R.string.east));
        values.add(context.getString(R.string.west));
        values.add(context.getString(R.string.central));
        return values;
    }
}
