/*
 * Describes one redelivery reason option parsed from JSON, with a flag saying whether a comment is
 * required, and serializes it back under the same keys.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AJobRedeliveryReason extends JsonObj {

    public String key;
    public String title;
    public String description;
    public String order;
    public String tempDescHolder;
    public boolean mandatoryComment;

    public AJobRedeliveryReason(JSONObject json) {
        super(json);

        if (!this.isEmpty) {
            key = AJSONObject.optString(json, "key", "");
            title = AJSONObject.optString(json, "title", "");
            description = AJSONObject.optString(json, "description", "");
            // order is kept as text, with "0" as the fallback value.
            order = AJSONObject.optString(json, "order", "0");
            // org.json optBoolean yields false when the key is absent or not a boolean, so a
            // missing flag means no comment is required.
            mandatoryComment = json.optBoolean("mandatoryComment");
            // tempDescHolder starts empty and is not written by toJson.
            tempDescHolder = new String();
            Log.i("Title => " + title + " Mandatory => " + mandatoryComment);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("key", key);
            o.putOpt("title", title);
            o.putOpt("description", description);
            o.putOpt("order", order);
            o.putOpt("mandatoryComment", mandatoryComment);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson module of AJobRedeliveryReason");
        }
        return o;
    }
}
