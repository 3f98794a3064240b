/*
 * Holds a free-text custom property. It reads the string under the JSON map's "value" key, lets
 * setValue replace it and notify the listener, and writes it back under the same key. It counts as
 * completed once the text has a non-whitespace character.
 */
package com.torravan.common.model.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ACustomTextProperty extends ACustomProperty {
    private String value;

    public ACustomTextProperty(JSONObject map, ACustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ACustomTextProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    /**
     * Runs after the base constructor has read the shared keys. Being private, it does not hide
     * the base initialize. A missing "value" yields "".
     */
    private void initialize(JSONObject map) {
        if (!isEmpty) {
            value = AJSONObject.optString(map,"value", "");
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Notification follows the assignment, so the listener reads the updated text.
     */
    public void setValue(String value) {
        this.value = value;
        notifyPropertyUpdated();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // A null value leaves the key out, because putOpt ignores nulls.
            json.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ACustomTextProperty.");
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
        // Input such as "   " trims to empty and counts as not completed.
        return (value != null) && (!value.trim().isEmpty());
    }

    @Override
    public String getCompatibleValue() {
        return value;
    }
}
