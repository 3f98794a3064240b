/*
 * Maps each type name to a factory for its place subclass; createJobPlace calls valueOf on the
 * JSON type and then getInstance to build the place.
 */
package com.torravan.common.model.job.place;

import org.json.JSONObject;

public enum APlaceType {
        BASIC{
            APlace getInstance(JSONObject data){
                return (new APlaceBasic(data));
            }
        },
        DETAIL{
            APlace getInstance(JSONObject data){
                return (new APlaceDetail(data));
            }
        };
        abstract APlace getInstance(JSONObject data);
}
