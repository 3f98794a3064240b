/*
 * Base for groups that keep only a running count of matching jobs instead of the jobs themselves,
 * while subclasses decide which jobs match and what the group shows.
 */
package com.torravan.common.model.group.empty;

import com.torravan.common.model.group.AGroup;
import com.torravan.common.model.group.AGroupManager;
import com.torravan.common.model.job.AJobResponse;

public abstract class AEmptyGroup extends AGroup{
    /**
     * Raised and lowered one at a time through the methods below; the manager drops the group once
     * its count reads zero.
     */
    protected int jobCount = 0;

    public AEmptyGroup(AJobResponse resp){
        super(resp);
    }
    public AEmptyGroup(AJobResponse resp,AGroupManager groupManager){
        super(resp,groupManager);
    }

    public void incJobCount(){
        jobCount++;
    }
    public void decJobCount(){
        jobCount--;
    }
    public int getJobsCount(){
        return jobCount;
    }
}
