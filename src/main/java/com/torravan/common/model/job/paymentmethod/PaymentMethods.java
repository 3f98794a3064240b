package com.torravan.common.model.job.paymentmethod;

import com.torravan.common.crypto.AJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 *     PaymentMethods is the model object for payment method info.
 * </p>
 */

public class PaymentMethods {

    /**
     * companyCreditMethods is CompanyCreditMethod list for credited payment methods of companies.
     */
    public ArrayList<CompanyCreditMethod> companyCreditMethods;

    /**
     * externalMethods is ExternalMethods list for the extra payment method for the job.
     */
    public ArrayList<ExternalMethods> externalMethods;

    /**
     *    PaymentMethods Constructor.
     */
    public PaymentMethods(JSONObject json) {
        // This class does not extend JsonObj, so super() is Object's constructor.
        super();
        System.out.println("PaymentMethods :map: == " + json);
        // A null json leaves both lists null.
        if (json != null) {
            // handle external payment method
            JSONArray externalMethodArray = AJSONObject.optJSONArray(json, "externalMethods");
            // Each list is created only when its array is present. An absent key therefore leaves
            // the list null, not empty.
            if (externalMethodArray != null) {
                this.externalMethods = new ArrayList<ExternalMethods>();
                for (int i = 0; i < externalMethodArray.length(); i++) {
                    this.externalMethods.add(new ExternalMethods(externalMethodArray.optJSONObject(i)));
                }
            }

            // handle company credited payment method
            JSONArray CompaniesCreditArr = AJSONObject.optJSONArray(json, "CompaniesCredit");
            if (CompaniesCreditArr != null) {
                this.companyCreditMethods = new ArrayList<CompanyCreditMethod>();
                for (int i = 0; i < CompaniesCreditArr.length(); i++) {
                    // CompanyCreditMethod accepts a null entry and leaves its fields null.
                    this.companyCreditMethods.add(new CompanyCreditMethod(CompaniesCreditArr.optJSONObject(i)));
                }
            }
        }
    }

}
