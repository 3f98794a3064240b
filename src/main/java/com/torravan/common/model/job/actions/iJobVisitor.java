/*
 * Callback interface for double dispatch: the action subclasses' iJobActionVisit calls one method
 * here, passing the action itself, so an implementer handles each kind of action in its own
 * method. Parameters are typed as the base AJobAction, so handlers that need subclass fields such
 * as currency must cast.
 */
package com.torravan.common.model.job.actions;

public interface iJobVisitor {
    void visitWithTakeOverAction(AJobAction action);

    void visitWithCancelAction(AJobAction action);

    void visitWithTakeAction(AJobAction action);

    void visitWithRejectAction(AJobAction action);

    void visitWithRouteAction(AJobAction action);

    void visitWithRedeliveryAction(AJobAction action);

    void visitWithIgnoreAction(AJobAction action);

    void visitWithPickupAction(AJobAction action);

    void visitWithCompleteAction(AJobAction action);

    void visitWithSignedPickupAction(AJobAction action);

    void visitWithRevertPickupAction(AJobAction action);

    void visitWithForcePickupAction(AJobAction action);

    void visitWithAssignAction(AJobAction action);

    void visitWithForceCompleteAction(AJobAction action);

    void visitWithBoostAction(AJobAction action);

    void visitWithAssignNetworkAction(AJobAction action);

    void visitWithMakePaymentAction(AJobAction action);
}
