/*
 * Action for the MAKEPAYMENT key: parses the base fields and sets image bg-green.png.
 */
package com.torravan.common.model.job.actions;

import org.json.JSONObject;

public class AJobMakePayment extends AJobAction {

    public AJobMakePayment(JSONObject map) {
        super(map);
        imageName = "bg-green.png";
    }

    @Override
    public void iJobActionVisit(iJobVisitor visitor) {
    }
}
