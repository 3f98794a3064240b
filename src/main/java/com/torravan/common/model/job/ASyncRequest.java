/*
 * Wraps a list of job entries into one JSON request body, whose "jobs" key holds the list
 * converted to an array.
 */
package com.torravan.common.model.job;

import android.database.Cursor;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ASyncRequest extends JsonObj {

    /**
     * In this class only the list constructor assigns this field; the JSON and Cursor constructors
     * just call the base class.
     */
    private ArrayList<ASyncRequestJob> jobs;

    public ASyncRequest(ArrayList<ASyncRequestJob> jobs) {
        this.jobs = jobs;
    }

    public ASyncRequest(JSONObject obj) {
        super(obj);
    }

    public ASyncRequest(Cursor cursor) {
        super(cursor);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("jobs", toJsonArray(jobs));

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ASyncRequest toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
