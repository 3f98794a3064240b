/*
 * Serializes a gateway id and a payment method nonce onto the map built by JsonObj.toJson, forming
 * a Braintree payment method request.
 */
package com.torravan.common.model.job.paymentmethod.request;

import com.torravan.common.model.JsonObj;
import com.torravan.common.soundcloud.crop.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ABraintreePaymentMethodRequest extends JsonObj
{
    public String gatewayId;
    public String paymentMethodNonce;

    @Override
    public JSONObject toJson()
    {
        JSONObject map = super.toJson();

        try {
            // putOpt skips a null value, so an unset field is absent from the map rather than
            // written as null.
            map.putOpt("gatewayId", this.gatewayId);
            map.putOpt("paymentMethodNonce", this.paymentMethodNonce);
        } catch (JSONException e) {
            Log.e("EXCEPTION IN toJson ABraintreePaymentMethodRequest MODEL");
            e.printStackTrace();
        }

        return map;
    }
}
