/*
 * Models a single-choice custom property. initialize builds the option list from the "options"
 * array and reads the current choice from "selectedOption". setSelection normalises and stores the
 * choice, and toJson writes only the choice back. The placeholder entry heads the list for display
 * but is never kept as a selection.
 */
package com.torravan.common.model.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACustomOptionProperty extends ACustomProperty {
    /**
     * Shown as the first list entry. setSelection turns it into "", so it never counts as a
     * choice.
     */
    private static final String defaultOption = "-Select an option-";

    /**
     * An empty string means that no option is chosen.
     */
    private String selection;
    public ArrayList<String> options;

    public ACustomOptionProperty(JSONObject map, ACustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ACustomOptionProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    private void initialize(JSONObject map) {
        if (!isEmpty) {
            this.selection = AJSONObject.optString(map, "selectedOption", "");
            // The list always starts with the placeholder, so index 0 is never a real option. For
            // example, ["Red","","Blue"] becomes [placeholder, "Red", "Blue"].
            JSONArray optionsArr = AJSONObject.optJSONArray(map,"options");
            options = new ArrayList<String>();
            options.add(defaultOption);
            // The null check sits in the loop condition, so a missing "options" array leaves only
            // the placeholder.
            for (int i = 0; (optionsArr != null) && (i < optionsArr.length()); i++) {
                String option = optionsArr.optString(i);
                if ((option == null) || option.isEmpty()) continue;
                options.add(option);
            }
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        selection = "";
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        // Null, empty and the placeholder all become "". Picking the placeholder therefore clears
        // an earlier choice. The listener is notified in every case.
        if ((selection == null) || selection.isEmpty() || selection.equals(defaultOption)) {
            this.selection = "";
        } else {
            this.selection = selection;
        }
        notifyPropertyUpdated();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("selectedOption", selection);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ACustomOptionProperty.");
        }
        return json;
    }

    @Override
    public void iCustomPropertyVisit(iCustomPropertyVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public View iCustomPropertyUIVisit(iCustomPropertyUIVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isCompleted() {
        // Completed once any real option has been chosen.
        return !selection.isEmpty();
    }

    @Override
    public String getCompatibleValue() {
        return selection;
    }
}
