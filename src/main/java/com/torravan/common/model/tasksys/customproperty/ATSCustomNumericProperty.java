/*
 * Custom property holding a double under the "value" key. Setting it notifies the change listener,
 * and only a positive number counts as completed.
 */
package com.torravan.common.model.tasksys.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSCustomNumericProperty extends ATSCustomProperty {

    private double value;

    public ATSCustomNumericProperty(JSONObject map, ATSCustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ATSCustomNumericProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    /**
     * A map flagged empty leaves value at 0, which isCompleted reads as incomplete.
     */
    private void initialize(JSONObject map) {
        if (!isEmpty) {
            this.value = AJSONObject.optDouble(map, "value");
        }
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;

        notifyPropertyUpdated();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // A non-finite double makes putOpt throw JSONException, which is logged, leaving the
            // key out.
            jsonObject.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ATSCustomNumericProperty.");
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
        // Zero and negative numbers count as not completed.
        return value > 0;
    }

    @Override
    public String getCompatibleValue() {
        // Uses Java's double formatting, so 5 becomes "5.0".
        return String.valueOf(value);
    }
}
