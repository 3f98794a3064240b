/*
 * JSON model of a phone number with two string fields. It parses from a JSONObject, and toJson
 * writes the same keys back, so a serialized phone can be parsed again.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone number in international form (used for search and task actions) and national form
 * (used for the call buttons). Both default to "".
 */
public class APhone extends JsonObj {

    public String international;
    public String national;

    public APhone() {
        // JsonObj() skips defaultInitialization, so it is called here to make both fields ""
        // rather than null.
        super();
        defaultInitialization();
    }

    public APhone(JSONObject map) {
        super(map);
        // For a null or empty map, the superclass has already run defaultInitialization.
        if (!isEmpty) {
            international = AJSONObject.optString(map, "international", "");
            national = AJSONObject.optString(map, "national", "");
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        international = "";
        national = "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt skips null values; after any constructor both fields are non-null, so both
            // keys are written.
            json.putOpt("international", international);
            json.putOpt("national", national);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at APhone toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
