/*
 * Schedule slot with an id and from and to times parsed from ISO 8601 strings.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.ISO8601DateFormatter;

import java.util.Calendar;

import org.json.JSONObject;

public class ASchedule extends JsonObj{
    /**
     * Only the boolean constructor sets selected, so a schedule parsed from JSON starts
     * unselected.
     */
    boolean selected;

    public String scheduleId;
    public Calendar from;
    public Calendar to;

    public ASchedule(boolean selected){
        this.selected = selected;
    }

    public ASchedule(JSONObject jsonObject){
        super(jsonObject);

        if (isEmpty) {
            return;
        }

        // The id comes from the "id" key and defaults to an empty string.
        scheduleId = AJSONObject.optString(jsonObject,"id","");
        from = ISO8601DateFormatter.parseToCalendar(AJSONObject.optString(jsonObject,"from"));
        to = ISO8601DateFormatter.parseToCalendar(AJSONObject.optString(jsonObject,"to"));
    }
    public ASchedule(Cursor cursor){
        super(cursor);
    }

}
