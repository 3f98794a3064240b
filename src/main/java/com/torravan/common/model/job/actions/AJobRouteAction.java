/*
 * Action for the REROUTE key; it adds nothing to the base parsing and routes to
 * visitWithRouteAction.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobRouteAction extends AJobAction {

    public AJobRouteAction(JSONObject map) {
        super(map);
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithRouteAction(this);
    }
}
