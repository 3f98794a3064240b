/*
 * Holds a notification's message and timestamp, read from a JSON map in the constructor and
 * written back by toJson. The timestamp travels as an ISO-8601 string, which is converted to a
 * Date on read and back to a string on write.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ANotification extends JsonObj {
    public Date notificationAt;
    public String message;

    public ANotification(JSONObject map) {
        super(map);
        // Both fields stay null when the base class flags the map as empty.
        if(!isEmpty){
            message = AJSONObject.optString(map,"message");
            notificationAt = ISO8601DateFormatter.parseToDate(AJSONObject.optString(map,"notificationAt"));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("notificationAt", ISO8601DateFormatter.fromDate(notificationAt));
            json.putOpt("message", message);

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ANotification toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
