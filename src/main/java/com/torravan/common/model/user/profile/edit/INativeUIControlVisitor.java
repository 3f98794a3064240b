/*
 * Second-level visitor that visitNative uses to reach the concrete native control class.
 */
package com.torravan.common.model.user.profile.edit;

public interface INativeUIControlVisitor {

    public void visitWithControl(EditNotificationUIControl uiControl);
    public void visitWithControl(EditPicUIControl uiControl);
}
