/*
 * Base for groups that hold their actual job list, which is filled by addJob and sorted in place
 * by sortJobs using the comparator each subclass supplies. The group's count and identifier both
 * come from that list. The shared drop-off comparator here is reused by more than one subclass.
 */
package com.torravan.common.model.group.job;

import com.torravan.common.model.group.AGroup;
import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class AJobGroup extends AGroup{
    /**
     * Kept in insertion order until sortJobs is called, so getIdentifier reflects whichever job
     * currently sits first.
     */
    protected ArrayList<AJobResponse> jobs = new ArrayList<>();

    public AJobGroup(AJobResponse resp){
        super(resp);
    }

    public ArrayList<AJobResponse> getJobs() {
        return jobs;
    }
    public void addJob(AJobResponse resp){
        jobs.add(resp);
    }
    public boolean removeJob(AJobResponse resp){
        // Removes only the first equal entry and reports whether one was found.
        return jobs.remove(resp);
    }
    public int getJobsCount(){
        return jobs.size();
    }
    public AJobResponse getIdentifier(){
        // Returns null for an empty group rather than throwing.
        return jobs.size()>0?jobs.get(0):null;
    }
    public void sortJobs(){
        Collections.sort(jobs, getSortComparator());
    }
    public abstract Comparator<AJobResponse> getSortComparator();

    /**
     * Ascending by the last destination's drop-off end, then its start, then trackingId. For
     * example, two jobs ending at the same time are ordered by which drop-off starts earlier. Jobs
     * with no destinations sort after all others, ordered among themselves by trackingId.
     */
    protected static final Comparator<AJobResponse> LAST_DROP_OFF_ORDER = new Comparator<AJobResponse>() {
        @Override
        public int compare(AJobResponse o1, AJobResponse o2) {
            // Jobs with no destinations are handled first because the last-destination lookup
            // below would fail on an empty list.
            boolean noDest1 = o1.destinations.size() == 0;
            boolean noDest2 = o2.destinations.size() == 0;
            if (noDest1 || noDest2) {
                if (noDest1 != noDest2) {
                    return noDest1 ? 1 : -1;
                }
                return o1.trackingId.compareTo(o2.trackingId);
            }
            // Only the final destination counts, so earlier drop-offs never affect the order.
            ADestinationResponse dest1 = o1.destinations.get(o1.destinations.size() - 1);
            ADestinationResponse dest2 = o2.destinations.get(o2.destinations.size() - 1);
            int compareVal = dest1.dropOffCalculatedSchedule.to.compareTo(dest2.dropOffCalculatedSchedule.to);
            if (compareVal == 0) {
                compareVal = dest1.dropOffCalculatedSchedule.from.compareTo(dest2.dropOffCalculatedSchedule.from);
            }
            if (compareVal == 0) {
                compareVal = o1.trackingId.compareTo(o2.trackingId);
            }
            return compareVal;
        }
    };
}
