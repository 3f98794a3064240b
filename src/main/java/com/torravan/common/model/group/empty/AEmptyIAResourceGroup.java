/*
 * Counting group keyed by the assigned resource of identifier; a job belongs when haveResourceInfo
 * accepts that resource, and the group is shown under the resource's name.
 */
package com.torravan.common.model.group.empty;

import com.torravan.common.model.group.AGroupManager;
import com.torravan.common.model.job.AJobResponse;

public class AEmptyIAResourceGroup extends AEmptyGroup {
    public AEmptyIAResourceGroup(AJobResponse resp) {
        super(resp);
    }
    public AEmptyIAResourceGroup(AJobResponse resp,AGroupManager groupManager) {
        super(resp,groupManager);
    }

    @Override
    public Object getGroupInfo() {
        // This object is what the manager adds to or removes from groupFilter.
        return identifier.getAssignedResouce();
    }
    @Override
    public String getGroupName() {
        return identifier.getAssignedResouce().getName();
    }
    @Override
    public boolean jobBelongToGroup(AJobResponse resp) {
        return resp.haveResourceInfo(identifier.getAssignedResouce());
    }
}
