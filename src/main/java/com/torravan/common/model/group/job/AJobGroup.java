package com.torravan.common.model.group.job;

import com.torravan.common.model.group.AGroup;
import com.torravan.common.model.job.AJobResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Group that holds its matching jobs. getJobs returns the live list, so changes made through it
 * change the group.
 */
public abstract class AJobGroup extends AGroup{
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
        return jobs.remove(resp);
    }
    public int getJobsCount(){
        return jobs.size();
    }
    /**
     * The first job in the list stands as identifier, and it is null while the group is empty.
     * After sortJobs, it is whichever job sorts first.
     */
    public AJobResponse getIdentifier(){
        return jobs.size()>0?jobs.get(0):null;
    }
    public void sortJobs(){
        Collections.sort(jobs, getSortComparator());
    }
    public abstract Comparator<AJobResponse> getSortComparator();
}
