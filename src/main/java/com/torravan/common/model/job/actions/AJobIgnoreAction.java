/*
 * Action for the IGNORE key: parses the base fields, sets image bg-blue.png and routes to
 * visitWithIgnoreAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobIgnoreAction extends AJobAction {
    public AJobIgnoreAction(JSONObject map) {
        super(map);
        imageName = "bg-blue.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithIgnoreAction(this);
    }
}
