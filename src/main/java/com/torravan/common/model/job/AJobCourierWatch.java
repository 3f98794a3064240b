/*
 * Holds a job ID and an info string read from a JSON object, and writes them back under the same
 * keys, so a parsed watch serializes to the same shape.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AJobCourierWatch extends JsonObj {

    public String jobId;
    public String info;

    public AJobCourierWatch(JSONObject json) {
        super(json);

        // Fields are read only when the base class marks the input as non-empty; otherwise both
        // stay null.
        if (!this.isEmpty) {
            jobId = AJSONObject.optString(json, "jobId", "");
            info = AJSONObject.optString(json, "info", "");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("jobId", jobId);
            o.putOpt("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson module of AJobCourierWatch");
        }
        return o;
    }
}
