/*
 * Assembles a Zendesk ticket from plain strings. The constructor wraps the body in an AComment and
 * the name and email in an ARequester. toJson nests their JSON under "comment" and "requester",
 * beside the subject and the tag.
 */
package com.torravan.common.model.zendesk;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ATicket extends JsonObj {

    public String subject;
    public AComment comment;

    public String tag;
    public ARequester requester;

    /**
     * comment and requester are created here, so toJson can call them without null checks unless
     * they are reassigned later.
     */
    public ATicket(String subjectText, String bodyText, String userName, String UserEmail, String jobTypeTag) {
        subject = subjectText;
        tag = jobTypeTag;
        comment = new AComment(bodyText);
        requester = new ARequester(userName, UserEmail);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        // All puts share one try block, so if one fails the keys after it are skipped. The tag is
        // written under "tags" as a single string.
        try {
            json.putOpt("subject", subject);
            json.putOpt("comment", comment.toJson());
            json.putOpt("requester", requester.toJson());
            json.putOpt("tags", tag);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ARequester toJson Module!!");
            e.printStackTrace();
        }

        return json;
    }
}
