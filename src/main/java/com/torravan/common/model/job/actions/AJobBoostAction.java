/*
 * Action for the BOOST key that also parses the optional currency object into an ACurrency. It
 * routes to visitWithBoostAction, whose handler must cast to reach currency.
 */
package com.torravan.common.model.job.actions;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.job.ACurrency;

import org.json.JSONObject;

public class AJobBoostAction extends AJobAction {

    public ACurrency currency;

    public AJobBoostAction(JSONObject map) {
        super(map);
        currency = new ACurrency(AJSONObject.optJSONObject(map, "currency"));
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
        visitor.visitWithBoostAction(this);
    }
}
