/*
 * Wraps the root of a control tree built from the same JSON object. rootControl stays null when
 * the object is empty or its type is unknown.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class DynamicUIControlStructure extends JsonObj {

    public DynamicUIControl rootControl;

    public DynamicUIControlStructure(JSONObject structureJson) {
        super(structureJson);
        if (!isEmpty) {
            rootControl = DynamicUIControl.createUIControlWithData(structureJson);
        }
    }
}
