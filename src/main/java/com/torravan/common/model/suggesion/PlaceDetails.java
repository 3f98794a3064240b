/*
 * Maps a place JSON object, which may come in either of two shapes, onto address, name, place id,
 * geometry, postal code and country code. When "address_components" is present, both codes are
 * taken from its entries; otherwise they are read from flat "postal_code" and "country_code" keys.
 * toJson writes the fields back under camel-case names, so its output does not use the keys the
 * constructor reads.
 */
package com.torravan.common.model.suggesion;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetails extends JsonObj{

    public String formatedAddress;
    public Geometry geometry;
    public String name;
    public String googlePlaceId;
    public String postalCode;
    public String countryCode;

    public PlaceDetails() {
    }

    public PlaceDetails(JSONObject jsonObject) {
        super(jsonObject);

        if(!isEmpty) {
            formatedAddress = AJSONObject.optString(jsonObject, "formatted_address");
            geometry = new Geometry(AJSONObject.optJSONObject(jsonObject, "geometry"));
            name = AJSONObject.optString(jsonObject, "name");

            // googlePlaceId stays null rather than empty when "id" is absent.
            if(jsonObject.has("id"))
                googlePlaceId = AJSONObject.optString(jsonObject, "id");

            // Each matching component overwrites postalCode with its long name, so the last match
            // wins. For example, types ["postal_code"] sets it, while ["postal_code","x"] does
            // not.
            if (jsonObject.has("address_components")) {
                JSONArray addressCompoents = AJSONObject.optJSONArray(jsonObject, "address_components");
                for (int i = 0; i < addressCompoents.length(); i++) {
                    JSONObject info = addressCompoents.optJSONObject(i);

                    // a postal code component carries "postal_code" as its last type
                    JSONArray types = AJSONObject.optJSONArray(info, "types");
                    // For an empty array, optString(-1) returns an empty string, so it gives no
                    // match.
                    if(types != null && types.length() >= 0)
                        if(types.optString(types.length() - 1).equals("postal_code"))
                            postalCode = AJSONObject.optString(info, "long_name");
                }
            }else if(jsonObject.has("postal_code")) {
                postalCode = AJSONObject.optString(jsonObject, "postal_code");
            }

            // Here any position in types counts: a component listing "country" anywhere sets
            // countryCode to its short name, and a later match overwrites an earlier one.
            if (jsonObject.has("address_components")) {
                JSONArray addressCompoents = AJSONObject.optJSONArray(jsonObject, "address_components");
                for (int i = 0; i < addressCompoents.length(); i++) {
                    JSONObject info = addressCompoents.optJSONObject(i);

                    JSONArray types = AJSONObject.optJSONArray(info, "types");
                    if(types == null)
                        continue;

                    for (int index = 0; index < types.length(); index++)
                        if(types.optString(index).equals("country"))
                            countryCode = AJSONObject.optString(info, "short_name");
                }
            }else if(jsonObject.has("country_code")) {
                countryCode = AJSONObject.optString(jsonObject, "country_code");
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("formatedAddress", formatedAddress);
            // geometry is left out when null; the other putOpt calls drop null values on their
            // own.
            if (geometry != null)
                jsonObject.putOpt("geometry", geometry.toJson());
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("postalCode", postalCode);
            jsonObject.putOpt("countryCode", countryCode);
            jsonObject.putOpt("googlePlaceId", googlePlaceId);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ManualSearchResponse toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
