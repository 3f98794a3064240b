/*
 * A profile field with a list of possible values and the values chosen, read from the map's
 * "selections" array when data is present.
 */
package com.torravan.common.model.user.profile;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AProfileMultiSelectionField extends AProfileField{

    public ArrayList<String> allValues;
    public ArrayList<String> selectedValues;
    public MultiSelectionType multiSelectionType;

    public AProfileMultiSelectionField(JSONObject map){

        super(map);
        // Starts empty, so a field without data still has a non-null selection list.
        selectedValues = new ArrayList<>();
        if(!inComplete)
            selectedValues = Utils.convertJSONToList(AJSONObject.optJSONArray(map, "selections"));
    }

    @Override
    public void visit(IProfileFieldVisitor visitor) {

    }

    public enum MultiSelectionType{

        MultiSelectionTypeVehicles, MultiSelectionTypeShifts, MultiSelectionTypeAreas
    }
}
