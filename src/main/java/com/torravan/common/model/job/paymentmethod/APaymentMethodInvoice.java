package com.torravan.common.model.job.paymentmethod;

import org.json.JSONObject;

/**
 * <p>
 *     the model object for job payment method of Invoice.
 * </p>
 */

public class APaymentMethodInvoice extends APaymentMethod{

    /**
     *     APaymentMethodInvoice constructor from a JSON.
     * @param obj
     */
    APaymentMethodInvoice(JSONObject obj) {
        // Package-private. createPaymentMethodWithDict builds this for the "CompanyInvoice" type.
        super(obj);
    }

    /**
     *     visit with the IPaymentMethodVisitor.
     * @param visitor
     */
    @Override
    public void visit(IPaymentMethodVisitor visitor) {
        visitor.visitWithPaymentMethodInvoice(this);
    }
}
