/*
 * Decides which parsed actions AJobActionManager turns into buttons.
 */
package com.torravan.common.model.job.actions;

public interface AJobActionFilter {
    boolean isActionSuported(AJobAction action);

    boolean showMoreJobs();
}
