/*
 * Custom property holding an identifier string read from and written back under the "value" key.
 * Setting it notifies the change listener, completion needs non-blank text, and both visitor kinds
 * are sent to their ID overloads.
 */
package com.torravan.common.model.tasksys.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSCustomIDProperty extends ATSCustomProperty {

    private String value;

    public ATSCustomIDProperty(JSONObject map, ATSCustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ATSCustomIDProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    /**
     * Runs after the base constructor has read the shared fields; a map flagged empty leaves value
     * null.
     */
    private void initialize(JSONObject map) {
        if (!isEmpty) {
            this.value = AJSONObject.optString(map, "value", "");
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        notifyPropertyUpdated();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // putOpt skips the key when value is null.
            jsonObject.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ATSCustomIDProperty.");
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
        // Whitespace-only text, such as three spaces, counts as not completed.
        return value != null && !value.trim().isEmpty();
    }

    @Override
    public String getCompatibleValue() {
        return value;
    }
}
