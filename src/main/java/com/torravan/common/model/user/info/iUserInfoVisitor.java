/*
 * Visitor with one overload for each user info type that dispatches to it.
 */
package com.torravan.common.model.user.info;

public interface iUserInfoVisitor {

    public void visit(AUserInfoBasic basicInfo);
    public void visit(AUserInfoDetail detailsInfo);
}
