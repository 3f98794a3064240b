/*
 * Holds display data for an event: a name, an ID, a priority colour, and a state string together
 * with the time that state last changed.
 */
package com.torravan.courier.context.events;

import com.torravan.common.utility.Utils;

import java.util.Calendar;
import java.util.Date;

public class AEventInfo {
    public String name;
    public int priorityColor;
    public String ID;
    private String state;
    private long lastUpdateTime;

    public AEventInfo(String name, String refID, String state, int color) {
        this.name = name;
        this.ID = refID;
        this.state = state;
        this.priorityColor = color;
        lastUpdateTime = Calendar.getInstance().getTimeInMillis();
    }

    public String getTitle() {
        return ID + " : " + name;
    }

    /**
     * Refreshes lastUpdateTime, so getTime shows when the state last changed.
     */
    public void setState(String state) {
        this.state = state;
        this.lastUpdateTime = Calendar.getInstance().getTimeInMillis();
    }

    public String getState() {
        return state;
    }

    /**
     * Formats lastUpdateTime as the hour, minute and second of the day, for example 14:05:09.
     */
    public String getTime() {
        Date date = new Date(lastUpdateTime);
        String format = "HH:mm:ss";
        return Utils.DateToString(format, date);
    }
}
