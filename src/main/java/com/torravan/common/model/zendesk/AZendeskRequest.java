/*
 * Top-level payload for creating a Zendesk ticket. It builds the ticket from five strings and
 * wraps its JSON under a single "ticket" key, giving the nested ticket, comment and requester
 * shape.
 */
package com.torravan.common.model.zendesk;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AZendeskRequest extends JsonObj {

    public ATicket ticket;

    public AZendeskRequest(String subject, String body, String name, String email, String tag) {
        ticket = new ATicket(subject, body, name, email, tag);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // A failure is logged and leaves the returned object without the ticket key.
            json.putOpt("ticket", ticket.toJson());
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AJobRequest toJson Module!!");
            e.printStackTrace();
        }

        return json;
    }
}
