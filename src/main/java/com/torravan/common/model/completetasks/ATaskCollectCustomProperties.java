/*
 * Task whose inputs are a list of custom properties parsed from the "customProperties" JSON array.
 * The task registers itself as each property's change listener, so every property change
 * recomputes completion. toJson exports the list under "COLLECT_CUSTOM_PROPERTIES_DATA".
 */
package com.torravan.common.model.completetasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.customproperty.ACustomProperty;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATaskCollectCustomProperties extends ATask implements ACustomProperty.ACustomPropertyChangeListener {
    public ArrayList<ACustomProperty> customProperties;

    public ATaskCollectCustomProperties(JSONObject jsonObject) {
        super(jsonObject);

        if (isEmpty)
            return;

        final JSONArray cPropertiesJsonArr = AJSONObject.optJSONArray(jsonObject, "customProperties");
        customProperties = new ArrayList<>();
        for (int i = 0; i < cPropertiesJsonArr.length(); i += 1) {
            // ACustomProperty.create may return null for an entry, and such entries are dropped
            // rather than stored.
            final ACustomProperty property = ACustomProperty.create(cPropertiesJsonArr.optJSONObject(i), this);
            if (property != null)
                customProperties.add(property);
        }
    }

    /**
     * True only if every property reports completed. The loop stops at the first incomplete one.
     * An empty list keeps false, because the loop never runs.
     */
    private void setCompletedStatus() {
        isCompleted = false;
        for (ACustomProperty property : customProperties) {
            isCompleted = property.isCompleted();
            if (!isCompleted) {
                break;
            }
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        // The default instance has no properties, so it can never become completed.
        customProperties = new ArrayList<>();
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();

        try {
            object.putOpt(taskType.toString() + "_DATA", toJsonArray(customProperties));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson of ATaskCollectCustomProperties");
        }

        return object;
    }

    @Override
    public void visit(ICompleteTaskVisitor visitor) {
        visitor.visitWithTask(this);
    }

    @Override
    public void onCustomProerptyChanged(ACustomProperty customProperty) {
        // This is the only place completion is recomputed, so it stays false until some property
        // fires a change.
        setCompletedStatus();
    }
}
