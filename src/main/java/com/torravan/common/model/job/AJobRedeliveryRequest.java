/*
 * Carries a redelivery request for a job: the chosen reason key and free-text comments. It is
 * either built from values or parsed from JSON, and it is serialized with putOpt, so null fields
 * are left out.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AJobRedeliveryRequest extends JsonObj {

    public String jobId;
    public String key;
    public String comments;

    /**
     * reason is stored as key and description as comments, matching the JSON keys that toJson
     * writes.
     */
    public AJobRedeliveryRequest(String reason, String description, String jobId) {
        this.key = reason;
        this.comments = description;
        this.jobId = jobId;
        // No JSON passes through the base constructor here, so the object is explicitly marked as
        // populated.
        isEmpty = false;
    }

    public AJobRedeliveryRequest(JSONObject json) {
        super(json);

        if (!this.isEmpty) {
            jobId = AJSONObject.optString(json, "jobId", "");
            key = AJSONObject.optString(json, "key", "");
            comments = AJSONObject.optString(json, "comments", "");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("jobId", jobId);
            o.putOpt("key", key);
            o.putOpt("comments", comments);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson module of AJobRedeliveryRequest");
        }
        return o;
    }
}
