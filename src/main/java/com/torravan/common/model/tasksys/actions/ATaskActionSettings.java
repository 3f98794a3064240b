/*
 * Holds per-action flags read from and written back to JSON; any missing key reads as false.
 */
package com.torravan.common.model.tasksys.actions;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskActionSettings extends JsonObj {

    public boolean availableOffline;
    public boolean showItemSelection;
    public boolean autoAdvanceAfterCompletion;

    public ATaskActionSettings(JSONObject data) {
        super(data);
        if (!isEmpty) {
            // The field name differs from its JSON key: availableOffline maps to
            // "isAllowedToPerformOffline", both here and in toJson.
            availableOffline = data.optBoolean("isAllowedToPerformOffline");
            showItemSelection = data.optBoolean("showItemSelection");
            autoAdvanceAfterCompletion = data.optBoolean("autoAdvanceAfterCompletion");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        try {
            data.putOpt("isAllowedToPerformOffline", availableOffline);
            data.putOpt("showItemSelection", showItemSelection);
            data.putOpt("autoAdvanceAfterCompletion", autoAdvanceAfterCompletion);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ATaskActionSettings.");
        }
        return data;
    }
}
