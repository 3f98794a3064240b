/*
 * Parses one drop-off destination of a job: its ordinal, comments, schedule id, drop-off spot,
 * calculated time window and a list of package responses. toJson writes all of these back,
 * converting the nested models through their own toJson. haveComment tells callers whether a
 * non-blank comment is present.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.spot.AJobSpot;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADestinationResponse extends JsonObj {
    /* Numbers */
    public int ordinal;

    /* Strings */
    public String comments;
    public String dropOffScheduleId;

    /* Models */
    public AJobSpot dropOff;
    public ADateTimeRange dropOffCalculatedSchedule;
    public ArrayList<ApackageResponse> packages;

    public ADestinationResponse(JSONObject jsonData){
        super(jsonData);
        if (!this.isEmpty) {
            this.ordinal = AJSONObject.optInt(jsonData, "ordinal", 0);

            this.comments = AJSONObject.optString(jsonData, "comments", "");
            this.dropOffScheduleId = AJSONObject.optString(jsonData, "dropOffScheduleId", "");

            // The spot is built by AJobSpot.createJobSpot, and the schedule is always constructed,
            // receiving whatever optJSONObject returns for "dropOffCalculatedSchedule".
            this.dropOff = AJobSpot.createJobSpot(AJSONObject.optJSONObject(jsonData, "dropOff"));
            this.dropOffCalculatedSchedule = new ADateTimeRange(AJSONObject.optJSONObject(jsonData, "dropOffCalculatedSchedule"));

            JSONArray packagesArray = AJSONObject.optJSONArray(jsonData, "packages");

            this.packages = new ArrayList<>();
            // The null check in the loop condition means a missing "packages" key leaves an empty
            // list instead of failing. Each entry is wrapped as an ApackageResponse from the value
            // optJSONObject returns at that index.
            for (int i = 0; packagesArray != null && i < packagesArray.length(); i++) {
                this.packages.add(new ApackageResponse(packagesArray.optJSONObject(i)));
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();
        try {
            // Nested models are written through their own toJson; a missing one is left out.
            selfObject.putOpt("ordinal", this.ordinal);
            selfObject.putOpt("comments", this.comments);
            selfObject.putOpt("dropOffScheduleId", this.dropOffScheduleId);
            selfObject.putOpt("dropOff", this.dropOff == null ? null : this.dropOff.toJson());
            selfObject.putOpt("dropOffCalculatedSchedule", this.dropOffCalculatedSchedule == null ? null : this.dropOffCalculatedSchedule.toJson());
            selfObject.putOpt("packages", this.toJsonArray(this.packages));
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ADestinationResponse toJson Module!!");
            e.printStackTrace();
        }
        return selfObject;
    }

    /**
     * A comment made only of whitespace counts as no comment: "  " gives false, " ok " gives true,
     * and null gives false.
     */
    public boolean haveComment(){
        if (comments != null && comments.trim().length() > 0) {
            return true;
        }
        return false;
    }
}
