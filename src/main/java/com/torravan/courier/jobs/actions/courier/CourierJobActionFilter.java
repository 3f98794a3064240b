/*
 * Decides which job actions the courier side supports by visiting the action and recording the
 * answer in a field. isActionSuported clears the flag, lets the action dispatch to its visit
 * method, then returns the flag. Every visit method sets the flag to true except make-payment,
 * which sets it to false. Because the answer passes through an instance field, a result holds only
 * if no other call on the same instance runs between the reset and the return.
 */
package com.torravan.courier.jobs.actions.courier;

import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.AJobActionFilter;
import com.torravan.common.model.job.actions.iJobVisitor;

public class CourierJobActionFilter implements AJobActionFilter, iJobVisitor {

    /**
     * Holds the answer of the most recent visit and is meaningful only inside isActionSuported.
     */
    private boolean isActionSupported;

    @Override
    public boolean isActionSuported(AJobAction action) {
        // The reset means that an action which dispatches to no visit method is reported as
        // unsupported.
        isActionSupported = false;
        action.iJobActionVisit(this);
        return isActionSupported;
    }

    @Override
    public boolean showMoreJobs() {
        // Returns true for every caller, independent of any action.
        return true;
    }

    @Override
    public void visitWithPickupAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithRedeliveryAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithRevertPickupAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithRouteAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithIgnoreAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithBoostAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithTakeAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithTakeOverAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithCompleteAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithRejectAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithCancelAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithAssignAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithAssignNetworkAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithForceCompleteAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithSignedPickupAction(AJobAction action) {
        isActionSupported = true;
    }

    @Override
    public void visitWithForcePickupAction(AJobAction action) {
        isActionSupported = true;

    }

    @Override
    public void visitWithMakePaymentAction(AJobAction jobAction) {
        // Make-payment is the only action reported as unsupported. The explicit false repeats the
        // value already set by the reset in isActionSuported.
        isActionSupported = false;
    }
}
