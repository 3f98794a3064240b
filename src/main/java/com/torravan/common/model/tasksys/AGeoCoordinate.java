/*
 * Holds a latitude and longitude pair with an error message, filled from arguments or from a JSON
 * object, and converts it to an Android Location or back to JSON. isValid treats a zero on either
 * axis as unset.
 */
package com.torravan.common.model.tasksys;

import android.location.Location;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AGeoCoordinate extends JsonObj{
    public double latitude;
    public double longitude;
    public String errorMessage;

    /**
     * The argument order is longitude before latitude; passing a null Double throws on unboxing.
     */
    public AGeoCoordinate(Double longitude, Double latitude, String errorMessage) {
        super();

        this.longitude = longitude;
        this.latitude = latitude;
        this.errorMessage = errorMessage;
    }

    public AGeoCoordinate(JSONObject data) {
        super(data);

        if(!isEmpty) {
            // Missing keys default to 0.0 and to an empty message.
            this.latitude = AJSONObject.optDouble(data, "latitude", 0.0);
            this.longitude = AJSONObject.optDouble(data, "longitude", 0.0);
            this.errorMessage = AJSONObject.optString(data, "errorMessage", "");
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        errorMessage = "";
    }

    public Location getLocation() {
        // The Location gets the provider name "None" and only the two coordinates set.
        Location myLocation = new Location("None");

        myLocation.setLatitude(this.latitude);
        myLocation.setLongitude(this.longitude);

        return myLocation;
    }
    public boolean isValid() {
        // A point on the equator or on the prime meridian, such as (0.0, 51.5), counts as invalid.
        return (latitude!=0 && longitude != 0);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // Coordinates are written as strings, so 51.5 becomes "51.5" rather than a JSON
            // number.
            jsonObject.putOpt("latitude", String.valueOf(latitude));
            jsonObject.putOpt("longitude", String.valueOf(longitude));
            jsonObject.putOpt("errorMessage", errorMessage);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AGeoPosition toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }

}
