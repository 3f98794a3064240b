/*
 * Models notification preferences as a frequency in milliseconds and a do-not-disturb-until time,
 * read from JSON and written back with the time as an ISO 8601 string. After each parse, and in
 * setCurrentTime, the time is truncated to the whole minute. getDateString and getTimeString
 * format that time for display. getFreqString turns a frequency into a label in the largest whole
 * unit that fits.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ANotificationPreference extends JsonObj {

    public long frequency; //in milliseconds
    public Calendar futureNotifTime;

    public ANotificationPreference(JSONObject notifPreferences) {
        super(notifPreferences);
        if (!isEmpty)
            setValues(notifPreferences);
    }

    /**
     * Re-reads both fields from a non-null object. A null object leaves them unchanged, whereas
     * the constructor decides by isEmpty.
     */
    public void update(JSONObject notifPreferences) {
        if (notifPreferences != null)
            setValues(notifPreferences);
    }

    /**
     * A missing frequency reads as 0, which getFreqString labels Always.
     */
    private void setValues(JSONObject notifPreference) {
        frequency = AJSONObject.optLong(notifPreference, "notificationFrequency", Long.valueOf(0L));

        String futureTime = AJSONObject.optString(notifPreference, "doNotDisturbUntil");
        futureNotifTime = ISO8601DateFormatter.parseToCalendar(futureTime);
        resetSecNMillis();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("notificationFrequency", frequency);
            json.putOpt("doNotDisturbUntil", ISO8601DateFormatter.fromCalendar(futureNotifTime));
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ANotificationPreference toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Zeroing seconds and milliseconds keeps the stored time on a whole minute, matching the hh:mm
     * display.
     */
    private void resetSecNMillis() {
        futureNotifTime.set(Calendar.SECOND, 0);
        futureNotifTime.set(Calendar.MILLISECOND, 0);
    }

    public void setCurrentTime() {
        futureNotifTime = Calendar.getInstance();
        resetSecNMillis();
    }

    public String getDateString() {
        return Utils.DateToString("EEE, dd MMMM, yyyy", futureNotifTime.getTime());
    }

    public String getTimeString() {

        return Utils.DateToString("hh:mm a", futureNotifTime.getTime());
    }

    /**
     * Picks the largest unit with a nonzero whole count, rounding down: 90000000 ms gives 1 Day,
     * 5400000 ms gives 1 Hour and 90000 ms gives 1 Minute. Values from 1 to 59999 ms fall through
     * to minutes and give 0 Minute.
     */
    public static String getFreqString(long freqInMilliSecs) {

        if (freqInMilliSecs <= 0L) {
            return "Always";
        } else {
            long numberInDays = freqInMilliSecs / (24 * 3600 * 1000);
            if (numberInDays > 0) {
                return Long.toString(numberInDays) + (numberInDays > 1 ? " Days" : " Day");
            } else {
                long hours = freqInMilliSecs / (3600 * 1000);
                if (hours > 0) {
                    return Long.toString(hours) + (hours > 1 ? " Hours" : " Hour");
                } else {
                    long minutes = freqInMilliSecs / (60 * 1000);
                    return Long.toString(minutes) + (minutes > 1 ? " Minutes" : " Minute");
                }
            }
        }
    }

}
