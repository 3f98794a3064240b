/*
 * Control carrying a url from its params, empty when the key is missing, plus an optional "icon"
 * object. It dispatches to the web overload of a visitor.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.crypto.AJSONObject;

import org.json.JSONObject;

public class WebUIControl extends DynamicUIControl {

    public String url;

    public WebUIControl(JSONObject controlParams) {
        super(controlParams);
        controlType = WEB_CONTROL;
        // With null params, url and icon stay null.
        if (controlParams != null) {
            JSONObject controlIcon = AJSONObject.optJSONObject(controlParams, "icon");
            if (controlIcon != null) {
                icon = new AControlIcon(controlIcon);
            }

            url = AJSONObject.optString(controlParams, "url", "");
        }
    }

    @Override
    public void visit(IDynamicUIControlVisitor visitor) {
        visitor.visitWithControl(this);
    }
}
