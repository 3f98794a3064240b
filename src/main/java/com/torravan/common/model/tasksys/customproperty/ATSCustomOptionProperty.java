/*
 * Custom property for a single choice: the current choice comes from "selectedOption" and the
 * choices from "availableOptions", headed by a localized prompt entry. setSelection stores the
 * prompt, null or empty input as an empty string, so an empty selection means no choice. Only the
 * selection is serialized, and completion means a non-empty selection.
 */
package com.torravan.common.model.tasksys.customproperty;

import android.view.View;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATSCustomOptionProperty extends ATSCustomProperty {

    /**
     * Resolved once when the class loads and shared by every instance.
     */
    private static final String defaultOption = ApplicationManager.getInstacne().getString(R.string.select_an_option);
    private String selection;
    public ArrayList<String> options;

    public ATSCustomOptionProperty(JSONObject map, ATSCustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ATSCustomOptionProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    private void initialize(JSONObject map) {
        if (!isEmpty) {
            this.selection = AJSONObject.optString(map, "selectedOption", "");
            JSONArray optionsArr = AJSONObject.optJSONArray(map, "availableOptions");
            options = new ArrayList<>();
            // The prompt is added first, so it always sits at index 0 ahead of the real options.
            options.add(defaultOption);
            for (int i = 0; i < optionsArr.length(); i++) {
                String option = optionsArr.optString(i);
                // Empty entries are dropped: ["", "Red"] yields the prompt followed by "Red".
                if (option != null && !option.isEmpty()) {
                    options.add(option);
                }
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
        // Picking the prompt text is stored as no choice, so it never counts as completed.
        if (selection == null || selection.isEmpty() || selection.equals(defaultOption)) {
            this.selection = "";
        } else {
            this.selection = selection;
        }
        notifyPropertyUpdated();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // The options list is not written back; only the chosen value is.
            jsonObject.putOpt("selectedOption", selection);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ATSCustomOptionProperty.");
        }
        return jsonObject;
    }

    @Override
    public void iTSCustomPropertyVisit(iTSCustomPropertyVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public View iTSCustomPropertyUIVisit(iTSCustomPropertyUIVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isCompleted() {
        return !selection.isEmpty();
    }

    @Override
    public String getCompatibleValue() {
        return selection;
    }
}
