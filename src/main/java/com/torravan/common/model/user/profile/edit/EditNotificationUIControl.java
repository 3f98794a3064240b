/*
 * Native control holding the preferences read from the "notificationPreferences" object of its
 * params. It tags itself with NOTIFICATION_CONTROL and dispatches to the notification overload of
 * a native visitor.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.crypto.AJSONObject;

import org.json.JSONObject;

public class EditNotificationUIControl extends NativeUIControl {

    public ANotificationPreference preference;

    public EditNotificationUIControl(JSONObject controlParams) {
        super(controlParams);
        // With null params, preference and nativeControlType remain null.
        if (controlParams != null) {
            JSONObject preferences = AJSONObject.optJSONObject(controlParams, "notificationPreferences");
            preference = new ANotificationPreference(preferences);

            nativeControlType = NOTIFICATION_CONTROL;
        }
    }

    @Override
    public void visitNative(INativeUIControlVisitor visitor) {
        visitor.visitWithControl(this);
    }
}
