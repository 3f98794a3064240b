package com.torravan.common.model.auth;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access token from the login response, sent back as the ACCESS-TOKEN header. toJson writes the
 * "token" key the constructor reads, so a stored token can be parsed again.
 */
public class AccessToken extends JsonObj {

    public String token;

    public AccessToken(JSONObject map) {
        super(map);
        if (!isEmpty) {
            token = AJSONObject.optString(map, "token", AJSONObject.optString(map, "accessToken", ""));
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        token = "";
    }

    public String getToken() {
        return token;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("token", token);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AccessToken toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
