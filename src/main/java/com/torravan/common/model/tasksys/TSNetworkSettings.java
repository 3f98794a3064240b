/*
 * Reads network settings from JSON: id, name, a bundling algorithm code, two display flags and a
 * UTC timezone offset.
 */
package com.torravan.common.model.tasksys;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class TSNetworkSettings extends JsonObj{

    public String id;
    public String name;
    public int bundlingAlgorithm;
    public boolean enableSelectAllTasks;
    public boolean hidePointTimestamps;
    public int utcTimezoneOffset;

    public TSNetworkSettings(JSONObject data) {
        super(data);

        if(!isEmpty) {
            id = AJSONObject.optString(data, "id");
            name = AJSONObject.optString(data, "name");
            bundlingAlgorithm = AJSONObject.optInt(data, "bundlingAlgorithm");
            // The two flags use JSONObject.optBoolean directly, so a missing key or a non-boolean
            // value gives false; the other fields go through AJSONObject.
            enableSelectAllTasks = data.optBoolean("enableSelectAllTasks");
            hidePointTimestamps = data.optBoolean("hidePointTimestamps");
            utcTimezoneOffset = AJSONObject.optInt(data, "utcTimezoneOffset");
        }
    }

}
