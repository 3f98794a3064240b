package com.torravan.courier.context;

import com.torravan.common.model.job.AJobResponse;

import java.util.ArrayList;

/**
 * <p>
 * The Delegate interface for the JobContextManager singleton. This abstract delegate that will be
 * used to listen for specific job information changes. The delegate should be designed to listen to
 * different and asynchronous changes to the user's current job set.
 * </p>
 */
public interface JobContextManagerDelegate {

    /**
     * Selects which notification path JobContextManager.syncedJobUpdate takes.
     */
    public enum JobContextManagerDelegateName {
        updatedJobs, updatedJob, jobRemoved, refreshUI
    }

    /**
     * For the three job callbacks, returning true makes the manager call refreshUI() on this
     * delegate straight afterwards.
     */
    public abstract boolean updatedJobs(ArrayList<AJobResponse> newJobs);

    public abstract boolean updatedJob(AJobResponse updatedJob);

    public abstract boolean jobRemoved(AJobResponse removedJob);

    public abstract void refreshUI();
}
