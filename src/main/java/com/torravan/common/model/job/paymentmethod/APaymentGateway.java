package com.torravan.common.model.job.paymentmethod;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

/**
 * <p>
 *     the model object for job payment gateway.
 * </p>
 */

public abstract class APaymentGateway extends JsonObj {
    /**
     * Each subclass calls its own IPaymentGatewayVisitor method, so a new gateway type also needs
     * a new visitor method.
     */
    public abstract void visit(IPaymentGatewayVisitor visitor);

    /**
     * gatewayId is a string of the payment gateway id.
     */
    public String gatewayId;

    /**
     * gatewayType is the string of the type of the gateway.
     */
    public String gatewayType;

    /**
     * gatewayName is a string of the gateway name.
     */
    public String gatewayName;

    /**
     *     APaymentGateway constructor with parameters.
     * @param json of the JSONObject.
     */
    public APaymentGateway(JSONObject json) {
        super(json);
        if (!this.isEmpty) {
            this.gatewayId = AJSONObject.optString(json, "id");
            // gatewayType holds the same key that createPaymentGatewayWithDict switches on.
            this.gatewayType = AJSONObject.optString(json, "gatewayTypeString");
            this.gatewayName = AJSONObject.optString(json, "name");
        }
    }

    /**
     * Only "BRAINTREE", in any case, builds a gateway; every other type returns null. The type
     * string read from dict must not be null.
     */
    public static APaymentGateway createPaymentGatewayWithDict(JSONObject dict) {
        APaymentGateway ret = null;
        if (AJSONObject.optString(dict, "gatewayTypeString").equalsIgnoreCase("BRAINTREE")){
            ret = new APaymentGatewayBrainTree(dict);
        }
        return ret;
    }


}
