/*
 * Reads the "updatedUtc" and "createdUtc" strings of a JSON object and parses each with
 * ISO8601DateFormatter into a Date; both stay null for empty data.
 */
package com.torravan.common.model.tasksys;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.ISO8601DateFormatter;

import java.util.Date;

import org.json.JSONObject;

public class ATimestamp extends JsonObj {

    public ATimestamp(JSONObject data) {
        super(data);

        if (!isEmpty) {
            updatedAt = ISO8601DateFormatter.parseToDate(AJSONObject.optString(data, "updatedUtc"));
            createdAt = ISO8601DateFormatter.parseToDate(AJSONObject.optString(data, "createdUtc"));
        }
    }

    public Date updatedAt;
    public Date createdAt;
}
