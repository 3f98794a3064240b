/*
 * Visitor over the place subclasses; each iJobPlaceVisit passes this, which selects the matching
 * overload.
 */
package com.torravan.common.model.job.place;

public interface iJobPlaceVisitor {
    public void visit(APlaceBasic place);
    public void visit(APlaceDetail place);
}
