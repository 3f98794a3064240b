/*
 * Declares one overload per profile field class, so an implementation handles each field type in
 * its own method, picked by the static type of the argument.
 */
package com.torravan.common.model.user.profile;

public interface IProfileFieldVisitor {
    public void visitWithProfileField(AProfileShiftSelectionField field);
    public void visitWithProfileField(AProfileVehicleSelectionField field);
    public void visitWithProfileField(AProfileWorkingDaysSelecionField field);
    public void visitWithProfileField(AProfileAreaSelectionField field);
    public void visitWithProfileField(AProfileICImageField field);
    public void visitWithProfileField(AProfileUserImageField field);
}
