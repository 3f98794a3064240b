/*
 * Holds a place-details response: its status string and the place built from its "result" object.
 */
package com.torravan.common.model;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.suggesion.PlaceDetails;

import org.json.JSONObject;

public class PlaceDetailsResponse extends JsonObj {
    public PlaceDetails placeDetails;
    public String status;
    public PlaceDetailsResponse(){}

    public PlaceDetailsResponse(JSONObject map) {
        super(map);
        if (!isEmpty) {
            status = AJSONObject.optString(map,"status");
            placeDetails = new PlaceDetails(AJSONObject.optJSONObject(map, "result"));
        }
    }

    /**
     * Accepts only "OK" or "ZERO_RESULTS", ignoring case. A null or blank status is invalid.
     */
    public boolean isValidResponse() {
        if (status == null || status.equals("") || status.equals(" ") || (!status.equalsIgnoreCase("OK") && !status.equalsIgnoreCase("ZERO_RESULTS"))){
            return false;
        }
        return true;
    }

    /**
     * Also true when placeDetails was never built, as with an empty map.
     */
    public boolean isZeroResults() {
        return status.equalsIgnoreCase("ZERO_RESULTS")||placeDetails==null;
    }
}
