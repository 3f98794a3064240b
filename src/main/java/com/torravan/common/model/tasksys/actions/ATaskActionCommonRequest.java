/*
 * Request envelope that goes with a task action call, recording who ran it, when, where and for
 * which ids. The int constructor fills it from live state at call time: the current location, the
 * clock and the logged-in user. The JSON constructor restores a saved request instead.
 * toJson(JSONObject) merges these fields into an action payload, and injectGeoCoordinate adds only
 * the location.
 */
package com.torravan.common.model.tasksys.actions;

import android.location.Location;

import com.torravan.common.context.StaticContext;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.AGeoCoordinate;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.CurrentLocation;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.api.RUServiceBase;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATaskActionCommonRequest extends JsonObj {


    public String actionFor;
    public JSONArray idArr;
    public AGeoCoordinate geoCoordinate;
    public String executionDateTime;
    public JSONObject executedBy;

    public ATaskActionCommonRequest(int actionFor, JSONArray idArr) {
        // actionFor is kept as text, so for example 1 becomes "1".
        this.actionFor = String.valueOf(actionFor);
        this.idArr = idArr;
        this.geoCoordinate = getGeoCoordinate();
        this.executionDateTime = getCurrentTime();
        AUserDetail user = StaticContext.getLoggedInUserDetail();
        // With no logged-in user, executedBy stays null and toJson leaves the key out, because
        // putOpt skips nulls.
        if (user != null) this.executedBy = user.getTaskActionUserDetails();
    }

    public ATaskActionCommonRequest(JSONObject data) {
        super(data);
        if (!isEmpty) {
            actionFor = AJSONObject.optString(data, "actionFor");
            idArr = AJSONObject.optJSONArray(data, "ids");
            geoCoordinate = new AGeoCoordinate(AJSONObject.optJSONObject(data, "geoCoordinate"));
            executionDateTime = AJSONObject.optString(data, "executionDateTime");
            executedBy = AJSONObject.optJSONObject(data, "executedBy");
        }
    }

    private String getCurrentTime() {
        Calendar now = Calendar.getInstance();
        return ISO8601DateFormatter.fromCalendar(now);
    }

    /**
     * When the location is null or fails isValidLocation, this falls back to coordinate (0.0, 0.0)
     * with an explanation as the third argument. If a location object exists, the text also
     * records its capture time next to the current time so the two can be compared.
     */
    private AGeoCoordinate getGeoCoordinate() {
        Location location = CurrentLocation.getLocation();
        AGeoCoordinate coord;
        if (RUServiceBase.isValidLocation(location)) {
            coord = new AGeoCoordinate(location.getLongitude(), location.getLatitude(), "");
        } else {
            String addInfo = "Last known location is invalid.";
            if (location != null) {
                addInfo += "Location Capture Time: " + ISO8601DateFormatter.fromDate(new Date(location.getTime())) + " Actual Time: " + getCurrentTime();
            }

            coord = new AGeoCoordinate(0.0, 0.0, addInfo);
        }
        return coord;
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        try {
            data.putOpt("actionFor", actionFor);
            // The array is written under "ids", the same key the JSON constructor reads.
            data.putOpt("ids", idArr);
            data.putOpt("geoCoordinate", geoCoordinate.toJson());
            data.putOpt("executionDateTime", executionDateTime);
            data.putOpt("executedBy", executedBy);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " toJson() of ATaskActionCommonRequest");
        }
        return data;
    }

    /**
     * Copies every top-level field from toJson() into the given object, overwriting any key it
     * already has with the same name. It returns that same object, not a copy.
     */
    public JSONObject toJson(JSONObject object) {
        JSONObject data = toJson();
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String field = iterator.next();
            try {
                object.putOpt(field, data.get(field));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ash_api", e.getMessage() + " toJson(...) of ATaskActionCommonRequest");
            }
        }
        return object;
    }

    /**
     * Adds only the location to an existing payload, replacing any geoCoordinate key already
     * there.
     */
    public void injectGeoCoordinate(JSONObject data){
        try {
            data.putOpt("geoCoordinate", geoCoordinate.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " injectGeoCoordinate(...) of ATaskActionCommonRequest");
        }
    }
}
