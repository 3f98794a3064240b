/*
 * Action for the SIGNPICKUP key: parses the base fields, sets image Go.png and routes to
 * visitWithSignedPickupAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobSignedPickupAction extends AJobAction {

    public AJobSignedPickupAction(JSONObject map) {
        super(map);
        imageName = "Go.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithSignedPickupAction(this);
    }
}
