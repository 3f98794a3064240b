/*
 * Describes an assignable resource: its identifiers, display text, image links and fallback image
 * resource, plus the identity used for sorting and an accessible identity and id.
 */
package com.torravan.common.model.user.assign;

public interface IAssignResourceInfo {

    public String getID();
    public String getName();
    public String getContactNumber();
    public String getDescription();
    public String getImageUrl();
    public String getThumbnailUrl();
    public int getDefaultImageResouce();
    public IAssignResourceIdentity getSortIndentity();
    public IAssignResourceIdentity getAccessibleIdentity();
    public String getAccessibleID();
}
