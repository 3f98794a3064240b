/*
 * Concrete place with only the fields of APlace, built through the same three constructors; in a
 * visitor it dispatches to the visit overload for APlaceBasic.
 */
package com.torravan.common.model.job.place;

import org.json.JSONObject;

public class APlaceBasic extends APlace
{

    public APlaceBasic() {
        super();
    }

    public APlaceBasic(APlaceBasic place)
    {
        super(place);
    }

    public APlaceBasic(JSONObject papsObj) {
        super(papsObj);
    }

    @Override
    public void iJobPlaceVisit(iJobPlaceVisitor visitor)
    {
        visitor.visit(this);
    }

}
