/*
 * Adds networkId to the base JsonObj map to form a payment-options request; a null networkId is
 * left out, since putOpt skips null values.
 */
package com.torravan.common.model.job.paymentmethod.request;

import com.torravan.common.model.JsonObj;

import org.json.JSONException;
import org.json.JSONObject;

public class APaymentOptionsRequest extends JsonObj
{
    public String networkId ;

    @Override
    public JSONObject toJson()
    {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("networkId",this.networkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject ;
    }
}
