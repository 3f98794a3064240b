package com.torravan.common.model.user;

import android.location.Location;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's position sent with job actions. Without a fix it carries only the error text and
 * stays empty.
 */
public class ACoordinate extends JsonObj {

    public double latitude;
    public double longitude;
    public String errorMessage;

    public ACoordinate(JSONObject map) {
        super(map);
        if (!isEmpty) {
            latitude = AJSONObject.optDouble(map, "latitude", 0.0);
            longitude = AJSONObject.optDouble(map, "longitude", 0.0);
            errorMessage = AJSONObject.optString(map, "errorMessage");
        }
    }

    public ACoordinate(Location location) {
        this(location, null);
    }

    /**
     * A null location leaves the coordinate empty, with errorInfo as its error text.
     */
    public ACoordinate(Location location, String errorInfo) {
        super();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            isEmpty = false;
        }
        errorMessage = errorInfo;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Without a fix no position is written, only the error text.
            if (!isEmpty) {
                json.putOpt("latitude", latitude);
                json.putOpt("longitude", longitude);
            }
            // Left out when null, so a coordinate with a fix has no error text.
            json.putOpt("errorMessage", errorMessage);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ACoordinate toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
