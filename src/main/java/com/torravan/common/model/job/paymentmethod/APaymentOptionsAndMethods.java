/*
 * Builds a job's payment data from one JSON object: "paymentInfo" becomes APaymentOptions,
 * "customProperties" and "completionTasks" become lists, and "codInfo" becomes an ACashOnDelivery.
 * The four fields are set only when the base constructor marks the object non-empty; otherwise
 * they stay null.
 */
package com.torravan.common.model.job.paymentmethod;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.ACashOnDelivery;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.customproperty.ACustomProperty;
import com.torravan.common.model.job.ACompletionTasks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 *     the model object for job payment options and payment methods.
 * </p>
 */

public class APaymentOptionsAndMethods extends JsonObj {

    /**
     * paymentInfo is APaymentOptions of the job's payment info.
     */
    public APaymentOptions paymentInfo;

    public ArrayList<ACustomProperty> customProperties;
    public ArrayList<ACompletionTasks> completionTasks;
    public ACashOnDelivery cod;

    public APaymentOptionsAndMethods(JSONObject json) {
        super(json);
        if (!this.isEmpty) {
            // APaymentOptions fills its gateway and method lists through factories that return
            // null for unrecognised types, so those lists can hold null entries.
            this.paymentInfo = new APaymentOptions(AJSONObject.optJSONObject(json, "paymentInfo"));
            // Like "completionTasks" below, a missing "customProperties" array leaves an empty
            // list rather than null.
            JSONArray customProp = AJSONObject.optJSONArray(json, "customProperties");
            this.customProperties = new ArrayList<ACustomProperty>();
            for (int i = 0; customProp != null && i < customProp.length(); i++) {
                // Entries come from the ACustomProperty.create factory, in array order.
                this.customProperties.add(ACustomProperty.create(customProp.optJSONObject(i)));
            }
            JSONArray tasks = AJSONObject.optJSONArray(json, "completionTasks");
            this.completionTasks = new ArrayList<ACompletionTasks>();
            if (tasks != null) {
                for (int i = 0; i < tasks.length(); i++) {
                    this.completionTasks.add(new ACompletionTasks(tasks.optJSONObject(i)));
                }
            }
            // The result of optJSONObject is passed on unchecked, so ACashOnDelivery gets whatever
            // it returns when "codInfo" is absent.
            this.cod = new ACashOnDelivery(AJSONObject.optJSONObject(json, "codInfo"));

        }
    }
}
