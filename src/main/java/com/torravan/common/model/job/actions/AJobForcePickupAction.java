/*
 * Action for the FORCEPICKUP key: parses the base fields, sets image Go.png and routes to
 * visitWithForcePickupAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobForcePickupAction extends AJobAction {

    public AJobForcePickupAction(JSONObject map) {
        super(map);
        imageName = "Go.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithForcePickupAction(this);
    }
}
