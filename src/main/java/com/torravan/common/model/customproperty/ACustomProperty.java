/*
 * Forms the common base of the custom property types. It parses and serialises the shared id,
 * title, description and type keys, and it holds an optional change listener that subclass setters
 * trigger through notifyPropertyUpdated. create reads the "type" key and picks the matching
 * subclass constructor. The subclass then reads its own value keys after this class has read the
 * shared ones. Two visitor interfaces let callers handle each concrete type without casting.
 */
package com.torravan.common.model.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ACustomProperty extends JsonObj {
    /**
     * Called after a subclass setter has stored a new value.
     */
    public interface ACustomPropertyChangeListener {
        void onCustomProerptyChanged(ACustomProperty property);
    }

    public String id;
    public String title;
    public String description;
    public String type;

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and notifyPropertyUpdated then does nothing.
     */
    private ACustomPropertyChangeListener listener;

    public ACustomProperty(JSONObject map, ACustomPropertyChangeListener listener) {
        super(map);
        this.listener = listener;
        initialize(map);
    }

    public ACustomProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    /**
     * Each missing key yields "". When isEmpty is true, all four fields stay null.
     */
    private void initialize(JSONObject map) {
        if (!isEmpty) {
            type = AJSONObject.optString(map,"type", "");
            title = AJSONObject.optString(map,"title", "");
            description = AJSONObject.optString(map,"description", "");
            id = AJSONObject.optString(map,"id", "");
        }
    }

    public static ACustomProperty create(JSONObject map) {
        return create(map, null);
    }

    /**
     * Maps the "type" string to a subclass, e.g. "MDCustomMoneyProperty" gives an
     * ACustomMoneyProperty. The same listener is passed to the new instance.
     */
    public static ACustomProperty create(JSONObject map, ACustomPropertyChangeListener listener) {
        ACustomProperty property = null;
        String type = AJSONObject.optString(map, "type");
        // A missing or empty type falls back to a text property. For a non-empty map, its type
        // field is then "".
        if ((type == null) || type.isEmpty() || type.equals("MDCustomTextProperty")) {
            property = new ACustomTextProperty(map, listener);
        } else if (type.equals("MDCustomNumericProperty")) {
            property = new ACustomNumericProeprty(map, listener);
        } else if (type.equals("MDCustomOptionProperty")) {
            property = new ACustomOptionProperty(map, listener);
        } else if (type.equals("MDCustomMoneyProperty")) {
            property = new ACustomMoneyProperty(map, listener);
        } else if (type.equals("MDCustomIdProperty")) {
            property = new ACustomIDProperty(map, listener);
        }
        // Any unrecognised type returns null, so callers must check the result.
        return property;
    }

    /**
     * Each subclass implements this as visitor.visit(this), so the overload for its own class is
     * chosen.
     */
    public abstract void iCustomPropertyVisit(iCustomPropertyVisitor visitor);

    public abstract View iCustomPropertyUIVisit(iCustomPropertyUIVisitor visitor);

    /**
     * Each subclass defines its own rule, e.g. non-blank text or a positive number.
     */
    public abstract boolean isCompleted();

    public abstract String getCompatibleValue();

    /**
     * Compares with the same type name that create uses to build ACustomIDProperty.
     */
    public boolean isIDProperty() {
        return type.equals("MDCustomIdProperty");
    }

    protected void notifyPropertyUpdated() {
        if (listener != null) {
            listener.onCustomProerptyChanged(this);
        }
    }

    @Override
    public JSONObject toJson() {
        // The base JSON gets the four shared keys, and null fields are skipped by putOpt.
        JSONObject json = super.toJson();
        try {
            json.putOpt("id", id);
            json.putOpt("title", title);
            json.putOpt("description", description);
            json.putOpt("type", type);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ACustomProperty toJson Module!!"); e.printStackTrace();

        }
        return json;
    }
}
