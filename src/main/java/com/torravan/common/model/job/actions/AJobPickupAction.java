/*
 * Action for the PICKUP key: parses the base fields, sets image Go.png and routes to
 * visitWithPickupAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobPickupAction extends AJobAction {

    public AJobPickupAction(JSONObject map) {
        super(map);
        imageName = "Go.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithPickupAction(this);
    }
}
