/*
 * Comment body for a Zendesk ticket, serialised under "body". putOpt leaves the key out when the
 * body is null.
 */
package com.torravan.common.model.zendesk;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AComment extends JsonObj {

    public String body;

    public AComment(String bodyText) {
        body = bodyText;
    }


    /**
     * Adds the body to the base JSON. A JSONException is logged and the partly filled object is
     * still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.putOpt("body", body);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AComment toJson Module!!");
            e.printStackTrace();
        }

        return json;
    }
}
