/*
 * Native control tagged with CHANGE_PICTURE_CONTROL that reads an optional "icon" object from its
 * params and dispatches to the picture overload of a native visitor.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.crypto.AJSONObject;

import org.json.JSONObject;

public class EditPicUIControl extends NativeUIControl {

    public EditPicUIControl(JSONObject controlParams) {
        super(controlParams);
        if (controlParams != null) {
            JSONObject controlIcon = AJSONObject.optJSONObject(controlParams, "icon");
            // Without an icon object, the inherited icon field stays null.
            if (controlIcon != null) {
                icon = new AControlIcon(controlIcon);
            }
            nativeControlType = CHANGE_PICTURE_CONTROL;
        }
    }

    @Override
    public void visitNative(INativeUIControlVisitor visitor) {
        visitor.visitWithControl(this);
    }
}
