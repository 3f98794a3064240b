/*
 * Holds a from/to date pair that is parsed from ISO 8601 strings and written back the same way. It
 * also supplies the day-level date comparison used by the group comparators and by the equality
 * helpers. monthNumber is neither read nor written here.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ADateTimeRange extends JsonObj {
    /* Numbers */
    public Number monthNumber;

    /* Date Time */
    public Date from;
    public Date to;

    public ADateTimeRange(JSONObject jsonData) {
        super(jsonData);

        if (!isEmpty) {
            this.from = ISO8601DateFormatter.parseToDate(AJSONObject.optString(jsonData, "from"));
            this.to = ISO8601DateFormatter.parseToDate(AJSONObject.optString(jsonData, "to"));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();
        try {
            selfObject.putOpt("from", ISO8601DateFormatter.fromDate(this.from));
            selfObject.putOpt("to", ISO8601DateFormatter.fromDate(this.to));
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ADateTimeRange toJson Module!!");
            e.printStackTrace();
        }
        return selfObject;
    }

    /**
     * True when both ranges start on the same calendar day, whatever their times.
     */
    public boolean compareFromDate(ADateTimeRange anther){
        return compareDate(this.from, anther.from) == 0;
    }
    public boolean compareToDate(ADateTimeRange anther){
        return compareDate(this.to, anther.to) == 0;
    }
    public static boolean compareDateIfEqual(Date i, Date j) {
        return compareDate(i, j) == 0;
    }
    /**
     * Compares by year, then month, then day of month, using the deprecated Date getters, which
     * read these fields in the default time zone; hours and smaller units are ignored. Only the
     * sign matters: 5 March against 20 March gives 5 - 20 = -15, and the same day a year later
     * gives +1. Both dates must be non-null.
     */
    public static int compareDate(Date i, Date j) {
        if (i.getYear() != j.getYear()) {
            return i.getYear() - j.getYear();
        } else if (i.getMonth() != j.getMonth()) {
            return i.getMonth() - j.getMonth();
        } else {
            return i.getDate() - j.getDate();
        }
    }

    public String Description () {
        return "From: " + this.from.toLocaleString() + " To: " + this.to.toLocaleString();
    }

}
