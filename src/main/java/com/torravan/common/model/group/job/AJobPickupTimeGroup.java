package com.torravan.common.model.group.job;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import java.util.Comparator;

/**
 * The key is the constructing job's calculated pickup range, read once at construction. The
 * display name shows only the start date, without the time.
 */
public class AJobPickupTimeGroup extends AJobGroup{
    private ADateTimeRange pickupDate;

    public AJobPickupTimeGroup(AJobResponse resp) {
        super(resp);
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
        // Ascending by the last destination's drop-off end, then its start, then trackingId. For
        // example, two jobs ending at the same time are ordered by which drop-off starts earlier.
        // Jobs with no destinations sort after all others, ordered among themselves by trackingId.
        return new Comparator<AJobResponse>() {
            @Override
            public int compare(AJobResponse o1, AJobResponse o2) {
                int compareVal = 0;
                boolean noDest1 = o1.destinations.size() == 0;
                boolean noDest2 = o2.destinations.size() == 0;
                if (noDest1 || noDest2) {
                    if (noDest1 != noDest2) {
                        return noDest1 ? 1 : -1;
                    }
                    return o1.trackingId.compareTo(o2.trackingId);
                }
                try {
                    ADestinationResponse dest1 = o1.destinations.get(o1.destinations.size() - 1);
                    ADestinationResponse dest2 = o2.destinations.get(o2.destinations.size() - 1);
                    compareVal = dest1.dropOffCalculatedSchedule.to.compareTo(dest2.dropOffCalculatedSchedule.to);
                    if (compareVal == 0) {
                        compareVal = dest1.dropOffCalculatedSchedule.from.compareTo(dest2.dropOffCalculatedSchedule.from);
                    }
                    if (compareVal == 0) {
                        compareVal = o1.trackingId.compareTo(o2.trackingId);
                    }
                }catch(IndexOutOfBoundsException e){
                    e.printStackTrace();
                    Log.e(e.getMessage()+" At getPickupTimeJobComparator of AJobResponse class");
                }
                return compareVal;
            }
        };
    }
}
