/*
 * Holds a distribution center's id, name, address, and owning network id and name, parsed from
 * JSON only when the object is non-empty and written back by toJson under the same keys.
 */
package com.torravan.common.model.user;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ADistributionCenter extends JsonObj {

    public String dcId;
    public String name;
    public String address;
    public String networkId;
    public String networkName;

    public ADistributionCenter(JSONObject dictionary) {
        super(dictionary);

        if (!this.isEmpty) {
            // The JSON key is "id", but the value is stored as dcId, which
            // ABridgeInfo.getAccessibleID returns.
            dcId = AJSONObject.optString(dictionary, "id", "");
            name = AJSONObject.optString(dictionary, "name", "");
            address = AJSONObject.optString(dictionary, "address", "");
            networkId = AJSONObject.optString(dictionary, "networkId", "");
            networkName = AJSONObject.optString(dictionary, "networkName", "");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.putOpt("id", dcId);
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("address", address);
            jsonObject.putOpt("networkId", networkId);
            jsonObject.putOpt("networkName", networkName);

        } catch (JSONException exception) {
            // Errors are logged, and whatever keys were written before the failure are still
            // returned.
            Log.d("ash_json", exception.getMessage() + " at ADistributionCenter toJson Module!!");
            exception.printStackTrace();
        }

        return jsonObject;
    }
}
