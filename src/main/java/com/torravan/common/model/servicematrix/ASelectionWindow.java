/*
 * Pickup window holding its date and time range and the pickup times parsed from an array of ISO
 * 8601 strings.
 */
package com.torravan.common.model.servicematrix;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.utility.ISO8601DateFormatter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ASelectionWindow extends JsonObj {

    public ADateTimeRange range;
    public ArrayList<Date> pickupTimes;

    public ASelectionWindow(JSONObject jsonObject) {
        super(jsonObject);
        if(isEmpty){return;}

        // As in ASelectionDay, the range comes from this object itself.
        range = new ADateTimeRange(jsonObject);
        JSONArray pickupTimesArray = AJSONObject.optJSONArray(jsonObject, "pickupTimes");
        ArrayList<Date> dates = new ArrayList<>();
        if (pickupTimesArray != null) {
            for (int i = 0; i < pickupTimesArray.length(); i++) {
                String pickupTime = pickupTimesArray.optString(i);
                // Strings are parsed in array order; a missing array leaves an empty list.
                if (pickupTime != null) dates.add(ISO8601DateFormatter.parseToDate(pickupTime));
            }
        }
        pickupTimes = dates;

    }
}
