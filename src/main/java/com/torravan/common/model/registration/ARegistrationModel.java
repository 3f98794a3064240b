/*
 * Mutable sign-up form that the caller fills field by field and serializes with toJson.
 */
package com.torravan.common.model.registration;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form data, filled by RegistrationRenderer and sent as the registration body.
 */
public class ARegistrationModel extends JsonObj {

    public String firstName;
    public String lastName;
    public String email;
    public String password;

    public ARegistrationModel() {
        // Leaves every field null and isEmpty true; defaultInitialization is not run.
        super();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt omits any field still null, so unset fields are absent from the body.
            json.putOpt("firstName", firstName);
            json.putOpt("lastName", lastName);
            json.putOpt("email", email);
            json.putOpt("password", password);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ARegistrationModel toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
