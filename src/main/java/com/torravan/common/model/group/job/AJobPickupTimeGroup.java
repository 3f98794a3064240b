/*
 * Job group keyed by the calculated pickup schedule of the founding job, labelled with the
 * schedule's start date, matched through havePickupDate, and sorted by last drop-off.
 */
package com.torravan.common.model.group.job;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Utils;

import java.util.Comparator;

public class AJobPickupTimeGroup extends AJobGroup{
    private ADateTimeRange pickupDate;

    public AJobPickupTimeGroup(AJobResponse resp) {
        super(resp);
        // The whole schedule range is kept as the key, so matching depends on havePickupDate
        // rather than on the displayed date alone.
        pickupDate = resp.pickupCalculatedSchedule;
    }
    @Override
    public Object getGroupInfo() {
        return pickupDate;
    }
    @Override
    public String getGroupName() {
        return Utils.formattedDateStringWithoutTime(pickupDate.from);
    }
    @Override
    public boolean jobBelongToGroup(AJobResponse resp) {
        return resp.havePickupDate(pickupDate);
    }
    @Override
    public Comparator<AJobResponse> getSortComparator(){
        return LAST_DROP_OFF_ORDER;
    }
}
