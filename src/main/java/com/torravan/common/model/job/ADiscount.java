/*
 * Holds a discount's description and coupon id read from JSON and exposes it through
 * PriceDisplayProtocol, where the description serves as the display name and no value is given.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.PriceDisplayProtocol;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ADiscount extends JsonObj implements PriceDisplayProtocol {
    /* Strings */
    public String description;
    public String couponId;

    public ADiscount(JSONObject jsonData) {
        super(jsonData);
        // Missing keys become "" rather than null.
        if (!isEmpty) {
            this.description = AJSONObject.optString(jsonData, "description", "");
            this.couponId = AJSONObject.optString(jsonData, "couponId", "");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();
        try {
            selfObject.putOpt("couponId", this.couponId);
            selfObject.putOpt("description", this.description);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ADiscount toJson Module!!");
            e.printStackTrace();
        }
        return selfObject;
    }

    public String displayName() {
        return this.description;
    }
    /**
     * Returns null on every call, so protocol callers get no amount for a discount.
     */
    public String displayValue() {
       return null;
    }
}
