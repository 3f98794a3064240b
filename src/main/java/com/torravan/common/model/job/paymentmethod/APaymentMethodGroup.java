package com.torravan.common.model.job.paymentmethod;

import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

/**
 * <p>
 *     the model object for grouping the payment method of a job.
 * </p>
 */

public class APaymentMethodGroup {

    /**
     * sequence is group's sequence.
     */
    public int sequence;

    /**
     * title is group's title.
     */
    public String title;

    /**
     * methods is group's method list. (JsonObj might be APaymentMethod or APaymentGateway)
     */
    public ArrayList<JsonObj> methods;

    /**
     * APaymentMethodGroup Constructor.
     */
    public APaymentMethodGroup(){
        // methods is left null, so callers must create the list before adding to it. title starts
        // empty rather than null.
        sequence = 0;
        title = "";
    }
}
