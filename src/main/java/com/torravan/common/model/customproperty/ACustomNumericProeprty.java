/*
 * Holds a double-valued custom property. It is read from and written to the "value" key of its
 * JSON map, and setValue notifies the listener. Completion requires a positive number, and the
 * display string is the plain decimal form.
 */
package com.torravan.common.model.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ACustomNumericProeprty extends ACustomProperty {
    /**
     * Stays 0.0 when the map is empty, which isCompleted treats as not filled in.
     */
    private double value;

    public ACustomNumericProeprty(JSONObject map, ACustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ACustomNumericProeprty(JSONObject map) {
        super(map);
        initialize(map);
    }

    private void initialize(JSONObject map) {
        if (!isEmpty) {
            value = AJSONObject.optDouble(map, "value");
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
        JSONObject json = super.toJson();
        try {
            // A NaN or infinite value makes the put throw. The key is then left out and the error
            // is logged.
            json.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ACustomNumericProeprty.");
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
        // Only positive numbers count, so both 0 and -3.5 leave the property incomplete.
        return value > 0;
    }

    @Override
    public String getCompatibleValue() {
        // String.valueOf gives e.g. "3.0" for 3 and "2.5" for 2.5.
        return String.valueOf(value);
    }
}
