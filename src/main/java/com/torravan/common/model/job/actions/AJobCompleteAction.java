/*
 * Action for the COMPLETE key: parses the base fields, sets image Go.png and routes to
 * visitWithCompleteAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobCompleteAction extends AJobAction {

    public AJobCompleteAction(JSONObject map) {
        super(map);
        imageName = "Go.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithCompleteAction(this);
    }
}
