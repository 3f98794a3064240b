/*
 * Has one callback per top-level control kind. Native controls arrive as NativeUIControl and need
 * visitNative to reach their subtype.
 */
package com.torravan.common.model.user.profile.edit;

public interface IDynamicUIControlVisitor {

    public void visitWithControl(NativeUIControl uiControl);
    public void visitWithControl(WebUIControl uiControl);
    public void visitWithControl(ListUIControl uiControl);
}
