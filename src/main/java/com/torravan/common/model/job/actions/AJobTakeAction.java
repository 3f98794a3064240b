/*
 * Action for the TAKE key: parses the base fields, sets image Go.png and routes to
 * visitWithTakeAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobTakeAction extends AJobAction {
    public AJobTakeAction(JSONObject map) {
        super(map);
        imageName = "Go.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithTakeAction(this);
    }
}
