package com.torravan.common.model.job.paymentmethod;

import org.json.JSONObject;

/**
 * <p>
 *     the model object for job payment method of Braintree.
 * </p>
 */

public class APaymentMethodBrainTree extends APaymentMethod {

    /**
     *     APaymentMethodBrainTree constructor from a JSON.
     * @param obj
     */
    APaymentMethodBrainTree(JSONObject obj) {
        // Package-private. createPaymentMethodWithDict builds this for the "Braintree" type.
        super(obj);
    }

    /**
     *     visit with the IPaymentMethodVisitor.
     * @param visitor
     */
    @Override
    public void visit(IPaymentMethodVisitor visitor){
        visitor.visitWithPaymentMethodBrainTree(this);
    }
}
