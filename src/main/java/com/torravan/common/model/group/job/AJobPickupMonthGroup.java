/*
 * Job group keyed by the updatedAt calendar of the founding job, shown as month name and year and
 * matched through haveUpdateMonth. Its jobs are sorted newest update first.
 */
package com.torravan.common.model.group.job;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import java.util.Calendar;
import java.util.Comparator;

public class AJobPickupMonthGroup extends AJobGroup{
    private Calendar updateDate;

    public AJobPickupMonthGroup(AJobResponse resp) {
        super(resp);
        // Keeps the founding job's calendar object as the group key.
        updateDate = resp.updatedAt;
    }
    @Override
    public Object getGroupInfo() {
        return updateDate;
    }
    @Override
    public String getGroupName() {
        return Utils.DateToString("MMMM yyyy",updateDate.getTime());
    }
    @Override
    public boolean jobBelongToGroup(AJobResponse resp) {
        return resp.haveUpdateMonth(updateDate);
    }
    @Override
    public Comparator<AJobResponse> getSortComparator(){
        // A new comparator is built on each call; it is descending, since o2 is compared to o1.
        // For example, jobs updated at 10:00 and 09:00 sort with 10:00 first, and equal times fall
        // back to trackingId in reverse order.
        return new Comparator<AJobResponse>() {
            @Override
            public int compare(AJobResponse o1, AJobResponse o2) {
                int compareVal = 0;
                try{
                    compareVal = o2.updatedAt.compareTo(o1.updatedAt);
                    if(compareVal==0){
                        compareVal = o2.trackingId.compareTo(o1.trackingId);
                    }
                }catch(IndexOutOfBoundsException e){
                    e.printStackTrace();
                    Log.e(e.getMessage()+" At getPickupMonthJobComparator of AJobResponse class");
                }
                return compareVal;
            }
        };
    }
}
