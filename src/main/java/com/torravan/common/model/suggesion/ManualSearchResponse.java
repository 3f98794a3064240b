/*
 * Wraps a manual address search reply: whether an address was found and, from the "result" object,
 * its place details. toJson writes both back, nesting the details under "placeDetails".
 */
package com.torravan.common.model.suggesion;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualSearchResponse extends JsonObj{

    public boolean addressFound;
    public PlaceDetails placeDetails;

    public ManualSearchResponse(JSONObject jsonObject) {
        super(jsonObject);

        if(!isEmpty) {
            try {
                // getBoolean throws when "addressFound" is missing or not a boolean; the catch
                // then skips the next line, so placeDetails stays null.
                addressFound = jsonObject.getBoolean("addressFound");
                placeDetails = new PlaceDetails(AJSONObject.optJSONObject(jsonObject, "result"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("addressFound", addressFound);
            // Null details are passed to putOpt, which skips null values, so the key is left out.
            jsonObject.putOpt("placeDetails", placeDetails == null ? null : placeDetails.toJson());
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ManualSearchResponse toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
