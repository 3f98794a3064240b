/*
 * Filters a list of jobs down to those where any chosen field contains a search text, by acting as
 * the Predicate handed to CollectionUtils.select. searchJobs stores the text in a field that
 * evaluate reads for each job. That shared field is why searchJobs is synchronized and why
 * evaluate depends on searchJobs having set the text first.
 */
package com.torravan.common.model.job.search;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class AJobSearch implements Predicate<AJobResponse> {

    private EnumSet<AJobSearchBy> searchFields;
    private String searchTxt;

    public AJobSearch() {
        searchFields = AJobSearchBy.getAllOptions();
    }

    /**
     * Keeps the caller's set itself, so later changes to it change what this search checks.
     */
    public AJobSearch( EnumSet<AJobSearchBy> searchFields ){
        this.searchFields = searchFields;
    }

    /**
     * Finds a list of jobs which match the criteria
     */
    public synchronized ArrayList<AJobResponse> searchJobs(ArrayList<AJobResponse> jobs, String searchTxt) {
        ArrayList<AJobResponse> selectedList = new ArrayList<>();
        try {
            this.searchTxt = searchTxt;
            // Blank or whitespace-only text returns an empty list, not every job. A null text
            // throws NullPointerException out of the method.
            if (!searchTxt.trim().isEmpty()) {
                selectedList = CollectionUtils.select(jobs, this, selectedList);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At searchJobs(...) of AJobSearch");
        }
        return selectedList;
    }

    @Override
    public boolean evaluate(AJobResponse job) {

        boolean status = false;

        // One matching field is enough: the loop stops at the first true, in enum declaration
        // order. An empty field set gives false.
        for(AJobSearchBy searchField : searchFields){
            status = searchField.validateJob( job,  searchTxt);
            if( status ){
                break;
            }
        }
        return status;
    }
}
