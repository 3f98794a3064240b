package com.torravan.common.model.job.paymentmethod;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.AMoney;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     CompanyCreditMethod is the model object for company credited method info.
 * </p>
 */

public class CompanyCreditMethod extends JsonObj {

    /**
     * companyId is String of the company's id.
     */
    public String companyId;

    /**
     * companyName is String of the company's name.
     */
    public String companyName;

    /**
     * credits is AMoney of the company's credit.
     */
    public AMoney credits;

    /**
     *    CompanyCreditMethod Constructor.
     */
    public CompanyCreditMethod(JSONObject json) {
        // A null json leaves every field null. The id is read from "companyId" and the name from
        // "name".
        if (json != null) {
            this.companyId = AJSONObject.optString(json, "companyId");
            this.companyName = AJSONObject.optString(json, "name");
            this.credits = new AMoney(AJSONObject.optJSONObject(json, "credit"));
        }
    }

    @Override
    public JSONObject toJson() {
        // Writes the name under "companyName" and the credit under "credit". companyId is not
        // included, and null fields are skipped.
        JSONObject ret = super.toJson();
        try {
            if (this.companyName != null) {
                ret.putOpt("companyName", this.companyName);
            }
            if (this.credits != null) {
                ret.putOpt("credit", this.credits.toJson());
            }
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at CompanyCreditMethod toJson Module!!");
            e.printStackTrace();
        }
        return ret;
    }
}
