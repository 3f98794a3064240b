/*
 * Native controls are chosen by a second key, "urn", once the type says Native. visit sends all of
 * them to the NativeUIControl overload, and visitNative then lets a second visitor reach the
 * concrete subclass. In this base class visitNative does nothing.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.crypto.AJSONObject;

import org.json.JSONObject;

public class NativeUIControl extends DynamicUIControl {

    public String nativeControlType;

    public final static String NOTIFICATION_CONTROL = "notification-settings";
    public final static String CHANGE_PICTURE_CONTROL = "profile-image";

    public NativeUIControl (JSONObject controlParams) {
        super(controlParams);
        controlType = NATIVE_CONTROL;
    }

    public void visitNative(INativeUIControlVisitor visitor) {
        return;
    }

    @Override
    public void visit(IDynamicUIControlVisitor visitor) {
        visitor.visitWithControl(this);
    }

    public static NativeUIControl createNativeControlWithData(JSONObject controlParams) {

        String urn = AJSONObject.optString(controlParams, "urn", "");

        if (urn.equals(CHANGE_PICTURE_CONTROL)) {
            return new EditPicUIControl(controlParams);
        } else if (urn.endsWith(NOTIFICATION_CONTROL)) {
            return new EditNotificationUIControl(controlParams);
        }

        return null;
    }
}
