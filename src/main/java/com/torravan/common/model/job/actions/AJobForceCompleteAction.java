/*
 * Action for the FORCECOMPLETE key: parses the base fields, sets image Go.png and routes to
 * visitWithForceCompleteAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobForceCompleteAction extends AJobAction {

    public AJobForceCompleteAction(JSONObject map) {
        super(map);
        imageName = "Go.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithForceCompleteAction(this);
    }
}
