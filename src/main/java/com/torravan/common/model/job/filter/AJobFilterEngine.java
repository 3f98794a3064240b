/*
 * Runs a job list through a sequence of filters, feeding each filter's output to the next, so a
 * job survives only if every filter keeps it. The static helpers wrap a one-off engine around a
 * single filter or a list of filters.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class AJobFilterEngine {

    private ArrayList<AJobFilter> filters;

    public AJobFilterEngine(AJobFilter filter)
    {
        filters = new ArrayList<>();
        filters.add(filter);
    }

    public AJobFilterEngine(ArrayList<AJobFilter> filters)
    {
        // Keeps the caller's list itself, so addFilter and removeFilter change that list.
        this.filters = filters;
    }

    public void addFilter(AJobFilter filter)
    {
        filters.add(filter);
    }

    public boolean removeFilter(AJobFilter filter)
    {
        return filters.remove(filter);
    }

    public static  ArrayList<AJobResponse> applyFilters(ArrayList<AJobFilter> filters,ArrayList<AJobResponse> jobs)
    {
        AJobFilterEngine engine = new AJobFilterEngine(filters);
        return engine.applyFilters(jobs);
    }

    public static  ArrayList<AJobResponse> applyFilter(AJobFilter filter,ArrayList<AJobResponse> jobs)
    {
        AJobFilterEngine engine = new AJobFilterEngine(filter);
        return engine.applyFilters(jobs);
    }

    public ArrayList<AJobResponse> applyFilters(ArrayList<AJobResponse> jobs)
    {
        Log.i("Jobs Before==>> " + jobs.size());
        for(int i = 0 ; i < filters.size() ; i++)
        {
            // An empty filter list returns the input unchanged; a filter with no search values
            // empties the list.
            jobs = filters.get(i).filterJobs(jobs);
        }

        Log.i("Jobs After==>> " + jobs.size());

        return jobs;
    }
}
