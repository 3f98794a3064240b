/*
 * Maps each job spot type name to the constructor of its subclass; AJobSpot.createJobSpot resolves
 * the name with valueOf and calls getInstance on the result.
 */
package com.torravan.common.model.job.spot;

import org.json.JSONObject;

public enum AJobSpotType {
    BASIC {
        @Override
        AJobSpot getInstance(JSONObject jsonObject) {
            return new AJobSpotBasic(jsonObject);
        }
    },
    DETAIL {
        @Override
        AJobSpot getInstance(JSONObject jsonObject) {
            return new AJobSpotDetail(jsonObject);
        }
    };

    abstract AJobSpot getInstance(JSONObject jsonObject);
}
