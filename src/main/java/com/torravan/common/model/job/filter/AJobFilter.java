/*
 * Base for job filters that hold a list of search values and one AJobFilterMatcher chosen by the
 * subclass, used to pull a value out of each job and compare it. A job passes a filter when its
 * value matches any of the search values, so the values within one filter are alternatives.
 * Subclasses check the content type and then go through addIfNotFound and removeIfFound, which use
 * the matcher's listener callbacks to keep the list free of duplicates.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.model.group.AGroup;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public abstract class AJobFilter implements Cloneable
{
    /**
     * Raw list shared with subclasses, which must assign it in their constructors; every method
     * here assumes it is non-null.
     */
    protected ArrayList searchContent;
    private AJobFilterMatcher matcher;

    public AJobFilter()
    {
        // This calls the subclass override before the subclass's own fields are initialised, which
        // works only because the overrides return an enum constant without reading any fields.
        matcher = getMatcher();
    }

    public abstract void addContent(Object content);
    public abstract boolean removeContent(Object content);
    public abstract AJobFilterMatcher getMatcher();
    public abstract AJobFilter cloneObject();

    public  ArrayList<AJobResponse> filterJobs(ArrayList<AJobResponse> jobs)
    {
        try
        {
            // With exactly one value, each job is compared with it directly. Otherwise the any-of
            // list match is used, so an empty list matches nothing: jobs [J1, J2] with no values
            // give an empty result.
            if(searchContent.size() == 1)
            {
                jobs = singleSearchElement(jobs);
            }
            else
            {
                jobs = multipleSearchElement(jobs);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            Log.e(e.getMessage() + " At filterJobs(...) of AJobFilter");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(e.getMessage() + " At filterJobs(...) of AJobFilter");
        }

        // If either path throws, the exception is logged and the unfiltered input list is
        // returned, because jobs was never reassigned.
        return jobs;
    }

    public void clearContent()
    {
        searchContent.clear();
    }

    /**
     * Keeps only the values that match the identifier job of at least one group in groupList. The
     * rest are collected first and removed afterwards, so the index loop is not disturbed.
     */
    public void clearContent(ArrayList<?> groupList)
    {
        ArrayList<Object> removeContent = new  ArrayList<>();
        for(int i = 0 ; i < searchContent.size() ; i ++)
        {
            Object obj = searchContent.get(i);
            boolean filterFound = false;
            for(int j = 0 ; j < groupList.size() ; j++)
            {
                AGroup group = (AGroup)groupList.get(j);
                if(matcher.matchContent(group.getGroupIdentifierJob(), obj))
                {
                    filterFound = true;
                    break;
                }
            }

            if(!filterFound)
            {
                removeContent.add(obj);
            }
        }

        searchContent.removeAll(removeContent);
    }

    public ArrayList<?> getSearchContent()
    {
        // Returns the live list, not a copy.
        return searchContent;
    }

    public boolean isEmpty()
    {
        return searchContent.size() == 0;
    }

    public boolean jobBelongToFilter(AJobResponse job)
    {
        return matcher.matchContent(job, searchContent);
    }

    protected void addIfNotFound(Object content)
    {
        matcher.matchContent(content, searchContent, new AJobFilterMatcher.AJobFilterMatcherListener() {
            @Override
            public void matchNotFound(Object object) {
                searchContent.add(object);
            }

            @Override
            public void matchedAtIndex(int index) {

            }
        });
    }

    /**
     * Removes only the first matching value and returns whether one was found; addIfNotFound keeps
     * duplicates out, so there is only one to remove.
     */
    protected boolean removeIfFound(Object content)
    {
        return matcher.matchContent(content, searchContent, new AJobFilterMatcher.AJobFilterMatcherListener() {
            @Override
            public void matchNotFound(Object object) {

            }

            @Override
            public void matchedAtIndex(int index) {
                searchContent.remove(index);
            }
        });
    }

    private ArrayList<AJobResponse> singleSearchElement(ArrayList<AJobResponse> jobs)
    {
        ArrayList<AJobResponse> filteredJobs = new ArrayList<>();
        Log.i("Before Filtering Data ==>>" + jobs.size() + " Filterr ==>> " + searchContent.get(0));
        for(int i = 0 ; i < jobs.size() ; i++)
        {
            AJobResponse job = jobs.get(i);
            if(matcher.matchContent(job, searchContent.get(0)))
            {
                filteredJobs.add(job);
            }
        }
        Log.i("After Filtering Data ==>>" + filteredJobs.size());

        return filteredJobs;
    }

    private ArrayList<AJobResponse> multipleSearchElement(ArrayList<AJobResponse> jobs)
    {
        ArrayList<AJobResponse> filteredJobs = new ArrayList<>();
        for(int i = 0 ; i < jobs.size() ; i++)
        {
            AJobResponse job = jobs.get(i);
            if(matcher.matchContent(job, searchContent))
            {
                filteredJobs.add(job);
            }
        }

        return filteredJobs;
    }
}
