/*
 * Base of a tree of controls described by JSON. Each node names its kind under "type", and
 * createUIControlWithData builds the list, native or web subclass, which then reads its own keys.
 * Every control carries a title and subtitle, empty when absent, and hands itself to a visitor
 * through visit.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.crypto.AJSONObject;

import org.json.JSONObject;

public abstract class DynamicUIControl {

    public static final String LIST_CONTROL = "List";
    public static final String NATIVE_CONTROL = "Native";
    public static final String WEB_CONTROL = "Web";

    public String title;
    public String subtitle;

    /**
     * Set by each subclass constructor to one of the three kind constants above.
     */
    public String controlType;
    public AControlIcon icon;

    public abstract void visit(IDynamicUIControlVisitor visitor);

    /**
     * A null params object yields empty strings, so title and subtitle are non-null after
     * construction.
     */
    public DynamicUIControl (JSONObject params) {
        if (params != null) {
            title = AJSONObject.optString(params, "title", "");
            subtitle = AJSONObject.optString(params, "subTitle", "");
        } else {
            title = new String();
            subtitle = new String();
        }
    }

    /**
     * Returns null for a missing or unknown type, and for native nodes whose urn is not
     * recognised. ListUIControl drops such nulls.
     */
    public static DynamicUIControl createUIControlWithData(JSONObject controlJson) {
        DynamicUIControl uiControl = null;

        String CONTROL_TYPE_KEY = "type";

        String controlType = AJSONObject.optString(controlJson, CONTROL_TYPE_KEY, "");
        if (controlType.equals(LIST_CONTROL)) {
            uiControl = new ListUIControl(controlJson);
        } else if (controlType.equals(NATIVE_CONTROL)) {
            uiControl = NativeUIControl.createNativeControlWithData(controlJson);
        } else if (controlType.equals(WEB_CONTROL)) {
            uiControl = new WebUIControl(controlJson);
        }
        return uiControl;
    }
}
