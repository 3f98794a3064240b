package com.torravan.common.model.job.paymentmethod;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 *     the model object for job payment options.
 * </p>
 */

public class APaymentOptions extends JsonObj {

    /**
     * paymentGateways is JsonObj list for the payment gateway.
     */
    public ArrayList<JsonObj> paymentGateways;

    /**
     * paymentMethods is JsonObj list for the payment methods.
     */
    public ArrayList<JsonObj> paymentMethods;

    /**
     *     APaymentOptions constructor from a JSON.
     * @param json
     */
    public APaymentOptions(JSONObject json) {
        super(json);
        if (!this.isEmpty) {
            // A missing array leaves its list empty.
            JSONArray gateway = AJSONObject.optJSONArray(json, "paymentGateways");
            this.paymentGateways = new ArrayList<JsonObj>();
            for (int i = 0; gateway != null && i < gateway.length(); i++) {
                // An unrecognised gateway type yields null, which is still added, so this list can
                // hold null entries.
                this.paymentGateways.add(APaymentGateway.createPaymentGatewayWithDict(gateway.optJSONObject(i)));
            }
            JSONArray methods = AJSONObject.optJSONArray(json, "paymentMethods");
            this.paymentMethods = new ArrayList<JsonObj>();
            for (int i = 0; methods != null && i < methods.length(); i++) {
                // Likewise, a method that is neither an invoice nor a Braintree type adds a null
                // entry.
                this.paymentMethods.add(APaymentMethod.createPaymentMethodWithDict(methods.optJSONObject(i)));
            }
        }
    }


}
