package com.torravan.common.model.job.paymentmethod;

/**
 * <p>
 *     the IPaymentMethodVisitor interface for payment methods.
 * </p>
 */

public interface IPaymentMethodVisitor {
    /**
     * There is one method per payment method subclass. APaymentMethodInvoice and
     * APaymentMethodBrainTree each call their own method from visit.
     */
    void visitWithPaymentMethodInvoice(APaymentMethodInvoice method);

    void visitWithPaymentMethodBrainTree(APaymentMethodBrainTree method);
}
