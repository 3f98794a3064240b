package com.torravan.common.model.group.job;

import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.Log;

import java.util.Comparator;

/**
 * The resource is read once at construction. Every membership check compares jobs against that
 * stored value.
 */
public class AJobIAResourceGroup extends AJobGroup{
    private IAssignResourceInfo resource;

    public AJobIAResourceGroup(AJobResponse resp) {
        super(resp);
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
        // Ascending by the last destination's drop-off end, then its start, then trackingId. Jobs
        // with no destinations sort after all others, ordered among themselves by trackingId.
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
                    Log.e(e.getMessage()+" At getAssignedSortJobComparator() module of AJobResponse class");
                }
                return compareVal;
            }
        };
    }
}
