/*
 * Action for the ASSIGNTONETWORK key; it adds nothing to the base parsing and routes to
 * visitWithAssignNetworkAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobAssignNetworkAction extends AJobAction {

    public AJobAssignNetworkAction(JSONObject map) {
        super(map);
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithAssignNetworkAction(this);
    }
}
