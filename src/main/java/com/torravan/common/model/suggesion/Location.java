/*
 * Holds a latitude and longitude pair, given directly or read from the JSON keys "lat" and "lng",
 * which default to 0.0 when absent.
 */
package com.torravan.common.model.suggesion;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class Location extends JsonObj {

    public double Latitude;
    public double Longitude;

    public Location(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;

        coordinates();
    }

    public Location() {
        super();
    }

    public Location(JSONObject data) {
        super(data);

        if (!isEmpty) {
            Latitude = AJSONObject.optDouble(data, "lat", 0.0);
            Longitude = AJSONObject.optDouble(data, "lng", 0.0);
        }
    }


    /**
     * Returns a new Location with the same two values, so changing the copy does not touch this
     * instance.
     */
    public Location coordinates() {
        Location coord = new Location();
        coord.Latitude = this.Latitude;
        coord.Longitude = this.Longitude;
        return coord;
    }
}
