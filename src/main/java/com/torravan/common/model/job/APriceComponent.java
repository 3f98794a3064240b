/*
 * Pairs a label with an AMoney amount, built either from a JSON map or directly from a name and a
 * value. It presents itself through PriceDisplayProtocol as a display name and a formatted price
 * string taken from the amount.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.PriceDisplayProtocol;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class APriceComponent extends JsonObj implements PriceDisplayProtocol {
    public String name;
    public AMoney value;

    public APriceComponent(JSONObject map) {
        super(map);
        if (!isEmpty) {
            // Passes "" as the fallback value when the name is missing.
            name = AJSONObject.optString(map, "name", "");
            value = new AMoney(AJSONObject.optJSONObject(map, "value"));
        }
    }

    public APriceComponent(String name, AMoney value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("name", name);
            json.putOpt("value", value.toJson());

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at APriceComponent toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    public String priceWithDenotation() {
        return value.priceWithDenotation();
    }

    @Override
    public String displayName() {
        return name;
    }

    @Override
    public String displayValue() {
        return priceWithDenotation();
    }
}
