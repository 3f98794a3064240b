/*
 * Action for the REJECT key: parses the base fields, sets image bg-red.png and routes to
 * visitWithRejectAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobRejectAction extends AJobAction {

    public AJobRejectAction(JSONObject map) {
        super(map);
        imageName = "bg-red.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithRejectAction(this);
    }
}
