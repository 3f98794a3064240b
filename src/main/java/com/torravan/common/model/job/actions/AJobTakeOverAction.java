/*
 * Action for the TAKEOVER key; it adds nothing to the base parsing and routes to
 * visitWithTakeOverAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobTakeOverAction extends AJobAction {
    public AJobTakeOverAction(JSONObject map) {
        super(map);
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithTakeOverAction(this);
    }
}
