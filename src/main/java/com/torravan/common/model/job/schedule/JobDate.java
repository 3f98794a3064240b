/*
 * Holds a job's schedule date as a date-time range plus day, month and year strings, with a title
 * and selected flag for display.
 */
package com.torravan.common.model.job.schedule;

import android.database.Cursor;

import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.ADateTimeRange;

import org.json.JSONObject;

public class JobDate extends JsonObj {
    public ADateTimeRange dateTimeRange;
    public String day;
    public String month;
    public String year;
    public String title;
    boolean selected;


    public JobDate(boolean selected, String title) {
        this.title = title;
        this.selected = selected;
    }

    public JobDate(JSONObject map) {
        super(map);
    }

    public JobDate(Cursor cursor) {
        super(cursor);
    }

    /**
     * Setting the range through here keeps the three strings in step; dateTimeRange and its from
     * must be non-null or updateDateComponents throws NullPointerException.
     */
    void setDateTimeRange(ADateTimeRange range) {
        dateTimeRange = range;
        updateDateComponents();
    }

    void  updateDateComponents() {
        day = dateTimeRange.from.getDay()+"";
        month = dateTimeRange.from.getMonth()+"";
        year = dateTimeRange.from.getYear()+"";
    }
}
