/*
 * Counting group keyed by the service name of identifier, which serves both as the filter content
 * and as the display name; membership is decided by haveServiceName.
 */
package com.torravan.common.model.group.empty;

import com.torravan.common.model.group.AGroupManager;
import com.torravan.common.model.job.AJobResponse;

public class AEmptyServNameGroup extends AEmptyGroup {
    public AEmptyServNameGroup(AJobResponse resp) {
        super(resp);
    }
    public AEmptyServNameGroup(AJobResponse resp,AGroupManager groupManager) {
        super(resp,groupManager);
    }

    @Override
    public Object getGroupInfo() {
        return identifier.serviceName;
    }
    @Override
    public String getGroupName() {
        return identifier.serviceName;
    }
    @Override
    public boolean jobBelongToGroup(AJobResponse resp) {
        return resp.haveServiceName(identifier.serviceName);
    }
}
