/*
 * Carries a referral code and a skip status and writes them as JSON on top of the parent's output.
 */
package com.torravan.common.model.user.profile;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AReferral extends JsonObj{

    public String referralCode;
    public String skipStatus;

    public AReferral(String referralCode, String skipStatus){

        this.referralCode = referralCode;
        this.skipStatus = skipStatus;
    }

    @Override
    public JSONObject toJson(){

        JSONObject json = super.toJson();

        try {
            // putOpt leaves out a null value, so a missing code or status is omitted rather than
            // written as null.
            json.putOpt("referralCode", referralCode);
            json.putOpt("skipStatus", skipStatus);
        }catch(JSONException e){

            Log.d("ash_json", e.getMessage() + " at AReferral toJson Module!!");
            e.printStackTrace();
        }

        return json;
    }
}
