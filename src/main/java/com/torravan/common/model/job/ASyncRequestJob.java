/*
 * Pairs a job id with a long timestamp and serialises them under "jobId" and "timestamp". The JSON
 * and Cursor constructors defer entirely to the base class and assign neither field here.
 */
package com.torravan.common.model.job;

import android.database.Cursor;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ASyncRequestJob extends JsonObj {

    public String jobId;
    public long timestamp;

    public ASyncRequestJob(String jobId, long timestamp) {
        this.jobId = jobId;
        this.timestamp = timestamp;
    }

    public ASyncRequestJob(JSONObject obj) {
        super(obj);
    }

    public ASyncRequestJob(Cursor cursor) {
        super(cursor);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("jobId", jobId);
            // timestamp is a primitive, so this key is always written, as 0 when never set, while
            // putOpt skips jobId when it is null.
            json.putOpt("timestamp", timestamp);

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ASyncRequestJob toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
