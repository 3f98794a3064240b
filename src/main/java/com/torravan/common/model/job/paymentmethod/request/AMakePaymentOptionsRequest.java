/*
 * Builds the JSON body that pairs a job with a chosen payment method by adding three fields to the
 * map from JsonObj.toJson.
 */
package com.torravan.common.model.job.paymentmethod.request;

import com.torravan.common.model.JsonObj;

import org.json.JSONException;
import org.json.JSONObject;

public class AMakePaymentOptionsRequest extends JsonObj
{
    public String jobId;
    public String paymentMethodId ;
    public int paymentMethodType ;

    @Override
    public JSONObject toJson()
    {
        JSONObject map = super.toJson();

        try {
            // jobId goes out under the key deliveryId, so the receiving side reads it by that
            // name.
            map.putOpt("deliveryId", this.jobId );
            map.putOpt("paymentMethodId", this.paymentMethodId );
            map.putOpt("paymentMethodType", this.paymentMethodType );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  map ;
    }

}
