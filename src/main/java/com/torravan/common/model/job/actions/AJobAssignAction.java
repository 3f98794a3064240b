/*
 * Action for the ASSIGN key: parses the base fields, sets image Go.png and routes to
 * visitWithAssignAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobAssignAction extends AJobAction {

    public AJobAssignAction(JSONObject map) {
        super(map);
        imageName = "Go.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithAssignAction(this);
    }
}
