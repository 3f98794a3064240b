/*
 * Declares one callback per job state plus a default, each taking the job response. The nested
 * IJobState is the interface a state object implements so that a visitor can be handed to it and
 * dispatched.
 */
package com.torravan.common.model;

import com.torravan.common.model.job.AJobResponse;

public interface IJobStateVisitor {
	public void visitWithDefault(AJobResponse jobResponse);
	public void visitWithPendingPaymentState(AJobResponse jobResponse);
	public void visitWithInQueueState(AJobResponse jobResponse);
	public void visitWithInDispatchState(AJobResponse jobResponse);
	public void visitWithAssignedState(AJobResponse jobResponse);
	public void visitWithInProgressState(AJobResponse jobResponse);
	public void visitWithReviewState(AJobResponse jobResponse);
	public void visitWithCompletedState(AJobResponse jobResponse);
	public void visitWithCanceledState(AJobResponse jobResponse);
	public static interface IJobState {
		void visit(IJobStateVisitor visitor);
	}
}
