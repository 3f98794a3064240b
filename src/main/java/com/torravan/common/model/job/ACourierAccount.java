/*
 * Reads a courier account from JSON, keeping its id, name, country code and a list of role
 * strings, and toJson writes it back. The country code sits under the key courierCountryCode in
 * both directions, and defaultInitialization resets every field to an empty string or an empty
 * list.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACourierAccount extends JsonObj {

    /** Strings */
    public String courierId;
    public String courierName;
    public String countryCode;
    public ArrayList<String> roles;

    public ACourierAccount(JSONObject jsonData) {
        super(jsonData);

        if (!this.isEmpty) {
            this.courierId = AJSONObject.optString(jsonData, "courierId", "");
            this.courierName = AJSONObject.optString(jsonData, "courierName", "");
            this.countryCode = AJSONObject.optString(jsonData, "courierCountryCode", "");

            // The role list is created for any non-empty input, so it is empty rather than null
            // when "roles" is absent. Each entry is read with "" as its fallback.
            this.roles = new ArrayList<>();

            JSONArray rolesArray = AJSONObject.optJSONArray(jsonData, "roles");
            if (rolesArray != null) {
                for (int i = 0; i < rolesArray.length(); i++) {
                    this.roles.add(rolesArray.optString(i, ""));
                }
            }
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        this.courierId = new String();
        this.courierName = new String();
        this.countryCode = new String();
        this.roles = new ArrayList<>();
    }

    @Override
    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();
        try {
            selfObject.putOpt("courierId", this.courierId);
            selfObject.putOpt("courierName", this.courierName);
            selfObject.putOpt("courierCountryCode", this.countryCode);
            // Roles are written as the text form of a JSON array, a single string value, rather
            // than as a nested array value.
            selfObject.putOpt("roles", new JSONArray(this.roles).toString());
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at APhone toJson Module!!");
            e.printStackTrace();
        }
        return selfObject;
    }
}
