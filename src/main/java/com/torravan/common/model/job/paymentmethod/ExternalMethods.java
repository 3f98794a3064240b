package com.torravan.common.model.job.paymentmethod;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONObject;

/**
 * <p>
 *     ExternalMethods is the model object for external payment method info.
 * </p>
 */

public class ExternalMethods extends JsonObj {

    /**
     * type is String of the new payment method's type.
     */
    public String type;

    /**
     * entryPoint is String of the new payment method's entry point.
     */
    public String entryPoint;

    /**
     *    ExternalMethods Constructor.
     */
    public ExternalMethods(JSONObject json) {
        // There is no null check on json here; it is passed straight to AJSONObject.
        this.type = AJSONObject.optString(json, "type");
        this.entryPoint = AJSONObject.optString(json, "entryPoint");
    }

    @Override
    public JSONObject toJson() {
        // Builds a fresh object, so no base-class keys are included. Null fields are left out.
        JSONObject ret = new JSONObject();
        try {
            if (this.type != null) {
                ret.putOpt("type", this.type);
            }
            if (this.entryPoint != null) {
                ret.putOpt("entryPoint", this.entryPoint);
            }

        } catch (Exception e) {
            Log.d("ash_json", e.getMessage() + " at ExternalMethods toJson Module!!");
            e.printStackTrace();
        }
        return ret;
    }
}
