/*
 * Counting group keyed by the updatedAt calendar of identifier; a job belongs when haveUpdateMonth
 * matches it, and the name shows the full month name and year.
 */
package com.torravan.common.model.group.empty;

import com.torravan.common.model.group.AGroupManager;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Utils;

public class AEmptyPickupMonthGroup extends AEmptyGroup {
    public AEmptyPickupMonthGroup(AJobResponse resp) {
        super(resp);
    }
    public AEmptyPickupMonthGroup(AJobResponse resp,AGroupManager groupManager) {
        super(resp,groupManager);
    }

    @Override
    public Object getGroupInfo() {
        // The calendar object itself is what the manager puts into or takes out of groupFilter.
        return identifier.updatedAt;
    }
    @Override
    public String getGroupName() {
        return Utils.DateToString("MMMM yyyy",identifier.updatedAt.getTime());
    }
    @Override
    public boolean jobBelongToGroup(AJobResponse resp) {
        return resp.haveUpdateMonth(identifier.updatedAt);
    }
}
