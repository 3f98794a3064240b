package com.torravan.common.model.job.paymentmethod;

/**
 * <p>
 *     the IPaymentGatewayVisitor interface for payment gateways.
 * </p>
 */

public interface IPaymentGatewayVisitor {
    /**
     * There is one method per gateway subclass, and each subclass's visit calls its own method.
     */
    void visitWithPaymentGatewayBrainTree(APaymentGatewayBrainTree gateway);
}
