/*
 * Job group keyed by the assigned resource of the job passed to the constructor. Membership is
 * decided by haveResourceInfo, and the jobs are ordered by their last drop-off.
 */
package com.torravan.common.model.group.job;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;

import java.util.Comparator;

public class AJobIAResourceGroup extends AJobGroup{
    private IAssignResourceInfo resource;

    public AJobIAResourceGroup(AJobResponse resp) {
        super(resp);
        // Fixed at construction, so later changes to that job's resource do not move the group.
        resource = resp.getAssignedResouce();
    }
    @Override
    public Object getGroupInfo() {
        return resource;
    }
    @Override
    public String getGroupName() {
        return resource.getName();
    }
    @Override
    public boolean jobBelongToGroup(AJobResponse resp) {
        return resp.haveResourceInfo(resource);
    }
    @Override
    public Comparator<AJobResponse> getSortComparator(){
        return LAST_DROP_OFF_ORDER;
    }
}
