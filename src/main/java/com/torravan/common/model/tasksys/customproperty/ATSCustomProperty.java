/*
 * Abstract base for editable custom properties: reads the shared fields from JSON and builds the
 * right subclass from the numeric type code. Subclasses add their value field, extend toJson,
 * define completion and call notifyPropertyUpdated from their setters. The two visit methods give
 * double dispatch, so a visitor reaches the overload for the concrete class.
 */
package com.torravan.common.model.tasksys.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ATSCustomProperty extends JsonObj {

    /**
     * Type codes matched by create to choose the subclass.
     */
    public static final int TEXT = 10;
    public static final int NUMERIC = 20;
    public static final int OPTION = 30;
    public static final int MONEY = 40;
    public static final int ID = 50;
    public int type;
    public String title;
    public String description;
    public String id;
    public String referenceId;
    public String code;

    /**
     * Null when built without a listener; notifyPropertyUpdated then does nothing.
     */
    private ATSCustomPropertyChangeListener listener;

    public ATSCustomProperty(JSONObject map, ATSCustomPropertyChangeListener listener) {
        super(map);
        this.listener = listener;
        initialize(map);
    }

    public ATSCustomProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    /**
     * Runs inside the base constructor, before any subclass initialize, so subclasses can rely on
     * these fields.
     */
    private void initialize(JSONObject map) {
        if (!isEmpty) {
            type = AJSONObject.optInt(map, "type");
            title = AJSONObject.optString(map, "title", "");
            description = AJSONObject.optString(map, "description", "");
            id = AJSONObject.optString(map, "id", "");
            referenceId = AJSONObject.optString(map, "referenceId", "");
            code = AJSONObject.optString(map, "code", "");
        }
    }

    public static ATSCustomProperty create(JSONObject map) {
        return create(map, null);
    }

    /**
     * Dispatches on the type code: 30 yields an option property. Any code other than the five
     * listed, such as 60, throws NullPointerException with a message.
     */
    public static ATSCustomProperty create(JSONObject map, ATSCustomPropertyChangeListener listener) throws NullPointerException {
        int type = AJSONObject.optInt(map, "type");
        switch (type) {
            case TEXT:
                return new ATSCustomTextProperty(map, listener);
            case NUMERIC:
                return new ATSCustomNumericProperty(map, listener);
            case OPTION:
                return new ATSCustomOptionProperty(map, listener);
            case MONEY:
                return new ATSCustomMoneyProperty(map, listener);
            case ID:
                return new ATSCustomIDProperty(map, listener);
        }
        throw new NullPointerException("Custom Property type not found");
    }

    protected void notifyPropertyUpdated() {
        if (listener != null) {
            listener.onTSCustomProerptyChanged(this);
        }
    }

    @Override
    public JSONObject toJson() {
        // Writes id, code and title; type, description and referenceId are not written here, and
        // subclasses append their value key.
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("id", id);
            jsonObject.putOpt("code", code);
            jsonObject.putOpt("title", title);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ATSCustomProperty toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Each subclass calls visitor.visit(this), so the overload follows the runtime class.
     */
    public abstract void iTSCustomPropertyVisit(iTSCustomPropertyVisitor visitor);

    public abstract View iTSCustomPropertyUIVisit(iTSCustomPropertyUIVisitor visitor);

    /**
     * Each subclass defines when its value counts as filled in.
     */
    public abstract boolean isCompleted();

    /**
     * The value rendered as a string, each subclass choosing its own format.
     */
    public abstract String getCompatibleValue();

    /**
     * Receives the property after each setter stores a new value.
     */
    public interface ATSCustomPropertyChangeListener {
        void onTSCustomProerptyChanged(ATSCustomProperty property);
    }
}
