/*
 * A user info with no fields beyond its parent's, which sends a visitor to the overload that takes
 * the basic type.
 */
package com.torravan.common.model.user.info;

import org.json.JSONObject;

public class AUserInfoBasic extends AUserInfo{

    public AUserInfoBasic(){
        super();
    }

    public AUserInfoBasic(JSONObject map){
        super(map);
    }

    @Override
    public void iUserInfoVisit(iUserInfoVisitor visitor) {
        visitor.visit(this);
    }
}
