package com.torravan.common.model.job.paymentmethod;

import org.json.JSONObject;

/**
 * <p>
 *     the model object for job payment gateway of Braintree
 * </p>
 */

public class APaymentGatewayBrainTree extends APaymentGateway {
    /**
     * Package-private, so instances come through APaymentGateway.createPaymentGatewayWithDict.
     */
    APaymentGatewayBrainTree(JSONObject json) {
        super(json);
    }

    @Override
    public void visit(IPaymentGatewayVisitor visitor) {
        visitor.visitWithPaymentGatewayBrainTree(this);
    }
}
