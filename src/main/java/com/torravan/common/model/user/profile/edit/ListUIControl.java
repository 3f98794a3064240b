/*
 * Container control whose children are built from the "nodes" array through the same type-based
 * factory. Lists can therefore nest other lists, native controls and web controls to any depth.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.crypto.AJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListUIControl extends DynamicUIControl {

    public ArrayList<DynamicUIControl> cellControls;

    public ListUIControl(JSONObject controlParams) {
        super(controlParams);
        controlType = LIST_CONTROL;
        cellControls = new ArrayList<DynamicUIControl>();
        if (controlParams != null) {
            JSONArray uiNodeParams = AJSONObject.optJSONArray(controlParams, "nodes");
            // The null check on the array sits in the loop condition, so a missing "nodes" key
            // gives an empty, non-null list.
            for (int i = 0; uiNodeParams != null && i < uiNodeParams.length(); i++) {
                JSONObject cellParamsJson = uiNodeParams.optJSONObject(i);
                DynamicUIControl cellControl = createUIControlWithData(cellParamsJson);

                // Entries the factory cannot build come back null and are skipped, so positions in
                // cellControls may not match those in "nodes".
                if (cellControl != null)
                    cellControls.add(cellControl);
            }
        }
    }

    @Override
    public void visit(IDynamicUIControlVisitor visitor) {
        visitor.visitWithControl(this);
    }
}
