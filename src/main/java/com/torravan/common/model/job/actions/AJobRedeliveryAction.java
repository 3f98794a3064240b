/*
 * Action for the REDELIVERY key; it adds nothing to the base parsing and routes to
 * visitWithRedeliveryAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobRedeliveryAction extends AJobAction {

    public AJobRedeliveryAction(JSONObject map) {
        super(map);
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithRedeliveryAction(this);
    }
}
