package com.torravan.common.model.user;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's app locale, as a language code and an optional country code, e.g. "en" and "SG".
 * Missing keys give "".
 */
public class AUserLocale extends JsonObj {

    public String language;
    public String country;

    public AUserLocale(JSONObject map) {
        super(map);
        if (!isEmpty) {
            language = AJSONObject.optString(map, "language", "");
            country = AJSONObject.optString(map, "country", "");
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        language = "";
        country = "";
    }

    /**
     * Two locales with the same codes give equal Locale objects.
     */
    public Locale getLocale() {
        return new Locale(language, country);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("language", language);
            json.putOpt("country", country);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AUserLocale toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
