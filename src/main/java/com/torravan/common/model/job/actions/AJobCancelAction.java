/*
 * Action for the CANCEL key: parses the base fields, sets image bg-red.png and routes to
 * visitWithCancelAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobCancelAction extends AJobAction {
    public AJobCancelAction(JSONObject map) {
        super(map);
        imageName = "bg-red.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithCancelAction(this);
    }
}
