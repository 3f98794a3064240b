/*
 * Location used in service queries: a postal code, a geographic position and a country code, read
 * from JSON and written back under the same keys.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.AGeoPosition;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONObject;

public class AServiceQueryLocation extends JsonObj {
    public String postalCode;
    public AGeoPosition geoPosition;
    public String countryCode;

    public AServiceQueryLocation() {
        // Gives toJson a geoPosition to call toJson on.
        geoPosition = new AGeoPosition();
    }

    public AServiceQueryLocation(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty)
            return;

        // Missing codes default to empty strings.
        postalCode = AJSONObject.optString(jsonObject, "postalCode", "");
        geoPosition = new AGeoPosition(AJSONObject.optJSONObject(jsonObject, "geoPosition"));
        countryCode = AJSONObject.optString(jsonObject,"countryCode","");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // put with a null postalCode removes the key instead of storing null.
            json.put("postalCode", postalCode);
            // A null geoPosition throws here; the catch logs it, and the returned object then
            // lacks geoPosition and countryCode.
            json.put("geoPosition", geoPosition.toJson());
            json.put("countryCode",countryCode);
        } catch (Exception e) {
            Log.z(e.getMessage() + " at AServiceQueryLocation toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    public AServiceQueryLocation(Cursor cursor) {
        super(cursor);
    }
}
