/*
 * Job spot kind with no fields beyond the base type string; it parses through the base constructor
 * and routes visitors to their AJobSpotBasic overload.
 */
package com.torravan.common.model.job.spot;

import org.json.JSONObject;

public class AJobSpotBasic extends AJobSpot {

    public AJobSpotBasic() {
    }

    public AJobSpotBasic(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void iJobSpotVisit(iJobSpotVisitor jobSpotVisitor) {
        jobSpotVisitor.visit(this);
    }
}
