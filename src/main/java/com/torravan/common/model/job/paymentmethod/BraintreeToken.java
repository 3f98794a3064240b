package com.torravan.common.model.job.paymentmethod;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

/**
 * <p>
 *     BraintreeToken is the model object for brainTree token return from the backend.
 * </p>
 */

public class BraintreeToken extends JsonObj {

    /**
     * token is a String for the token.
     */
    public String token;

    /**
     *     BraintreeToken constructor.
     * @param json of JSONObject.
     */
    public BraintreeToken(JSONObject json) {
        // The base class comes from its no-argument constructor, not from json. A null json leaves
        // token null.
        if (json != null) {
            this.token = AJSONObject.optString(json, "clientToken");
        }
    }
}
