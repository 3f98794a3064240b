/*
 * Custom property holding free text, read from and written under the "text" key rather than
 * "value". Setting it notifies the change listener, completion needs non-blank text, and both
 * visitor kinds are sent to their text overloads.
 */
package com.torravan.common.model.tasksys.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSCustomTextProperty extends ATSCustomProperty {

    private String value;

    public ATSCustomTextProperty(JSONObject map, ATSCustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ATSCustomTextProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    /**
     * A map flagged empty leaves value null.
     */
    private void initialize(JSONObject map) {
        if (!isEmpty) {
            this.value = AJSONObject.optString(map, "text", "");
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
            jsonObject.putOpt("text", value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ATSCustomTextProperty.");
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
        // Whitespace-only text, such as a single space, counts as not completed.
        return value != null && !value.trim().isEmpty();
    }

    @Override
    public String getCompatibleValue() {
        return value;
    }
}
