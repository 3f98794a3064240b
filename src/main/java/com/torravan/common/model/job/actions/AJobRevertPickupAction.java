/*
 * Action for the REVERTPICKUP key: parses the base fields, sets image Go.png and routes to
 * visitWithRevertPickupAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobRevertPickupAction extends AJobAction {

    public AJobRevertPickupAction(JSONObject map) {
        super(map);
        imageName = "Go.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithRevertPickupAction(this);
    }
}
