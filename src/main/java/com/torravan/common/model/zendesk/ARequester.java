/*
 * Name and email of the person filing a Zendesk ticket, written as the "name" and "email" keys of
 * the JSON the base class returns.
 */
package com.torravan.common.model.zendesk;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ARequester extends JsonObj {

    public String name;
    public String email;

    public ARequester(String requesterName, String requesterEmail) {
        name = requesterName;
        email = requesterEmail;
    }

    /**
     * Null fields are left out because putOpt skips null values. A JSONException is logged and the
     * object is still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.putOpt("name", name);
            json.putOpt("email", email);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ARequester toJson Module!!");
            e.printStackTrace();
        }

        return json;
    }
}
