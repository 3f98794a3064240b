/*
 * Parses the user id, first and last name and self contact id from a notification post response;
 * the fields stay null when the input is flagged empty.
 */
package com.torravan.common.model.notifications;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class APostNotificationResponse extends JsonObj {
    public String userId;
    public String firstName;
    public String lastName;
    public String selfContactId;

    public APostNotificationResponse(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty) {
            return;
        }

        userId = AJSONObject.optString(jsonObject, "userId");
        firstName = AJSONObject.optString(jsonObject, "firstName");
        lastName = AJSONObject.optString(jsonObject, "lastName");
        selfContactId = AJSONObject.optString(jsonObject, "selfContactId");
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        // Empty strings instead of null, so callers can use the fields without null checks after
        // default initialization.
        userId = new String();
        firstName = new String();
        lastName = new String();
        selfContactId = new String();
    }
}
