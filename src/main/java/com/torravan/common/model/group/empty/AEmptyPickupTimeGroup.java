/*
 * Counting group keyed by the calculated pickup schedule of identifier; a job belongs when
 * havePickupDate matches that schedule, and the name shows the schedule's start date without the
 * time.
 */
package com.torravan.common.model.group.empty;

import com.torravan.common.model.group.AGroupManager;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Utils;

public class AEmptyPickupTimeGroup extends AEmptyGroup {
    public AEmptyPickupTimeGroup(AJobResponse resp) {
        super(resp);
    }
    public AEmptyPickupTimeGroup(AJobResponse resp,AGroupManager groupManager) {
        super(resp,groupManager);
    }

    @Override
    public Object getGroupInfo() {
        // The whole range goes into the filter, although only its start is shown in the name.
        return identifier.pickupCalculatedSchedule;
    }
    @Override
    public String getGroupName() {
        return Utils.formattedDateStringWithoutTime(identifier.pickupCalculatedSchedule.from);
    }
    @Override
    public boolean jobBelongToGroup(AJobResponse resp) {
        return resp.havePickupDate(identifier.pickupCalculatedSchedule);
    }
}
