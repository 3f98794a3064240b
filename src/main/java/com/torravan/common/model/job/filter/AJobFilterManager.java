/*
 * Keeps two groups of job filters, base and search, and decides whether a single job passes them.
 * A job must pass every base filter and, when any search filters are set, every search filter as
 * well. getAllFilters lists base filters before search filters, for applying them to a whole list.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.model.job.AJobResponse;

import java.util.ArrayList;

public class AJobFilterManager
{
    private ArrayList<AJobFilter> baseFilters;
    private ArrayList<AJobFilter> searchFilters;

    public AJobFilterManager()
    {
        baseFilters = new ArrayList<>();
        searchFilters = new ArrayList<>();
    }

    /**
     * Replaces the whole base group; passing no filters leaves it empty, which makes
     * jobBelongToFilters(job) reject every job.
     */
    public void resetBaseFilters(AJobFilter...filters)
    {
        clearBaseFilter();
        for(int i = 0 ;i < filters.length ; i++)
        {
            baseFilters.add(filters[i]);
        }
    }

    public void addBaseFilter(AJobFilter filter)
    {
        baseFilters.add(filter);
    }

    public boolean remvoeBaseFilter(AJobFilter filter)
    {
        return baseFilters.remove(filter);
    }

    public void clearBaseFilter()
    {
        baseFilters.clear();
    }

    public boolean isBaseFilterEmpty()
    {
        return baseFilters.size() == 0;
    }

    /**
     * Returns the live list, so changes made by the caller alter the manager's base group.
     */
    public ArrayList<AJobFilter> getBaseFilters()
    {
        return baseFilters;
    }

    public boolean jobBelongToBaseFilters(AJobResponse job)
    {
        return jobBelongToFilters(baseFilters,job);
    }

    public void resetSearchFilters(AJobFilter...filters)
    {
        clearSearchFilter();
        for(int i = 0 ;i < filters.length ; i++)
        {
            searchFilters.add(filters[i]);
        }
    }

    /**
     * Copies the elements, so the manager's search group does not follow later changes to the
     * argument list.
     */
    public void resetSearchFilters(ArrayList<AJobFilter> filters)
    {
        clearSearchFilter();
        for(int i = 0 ;i < filters.size() ; i++)
        {
            searchFilters.add(filters.get(i));
        }
    }

    public void addSearchFilter(AJobFilter filter)
    {
        searchFilters.add(filter);
    }

    public boolean remvoeSearchFilter(AJobFilter filter)
    {
        return searchFilters.remove(filter);
    }

    public void clearSearchFilter()
    {
        searchFilters.clear();
    }

    public boolean isSearchFilterEmpty()
    {
        return searchFilters.size() == 0;
    }

    public ArrayList<AJobFilter> getSearchFilters()
    {
        return searchFilters;
    }

    public boolean jobBelongToSearchFilters(AJobResponse job)
    {
        return jobBelongToFilters(searchFilters,job);
    }

    public boolean isFilterEmpty()
    {
        return isBaseFilterEmpty() && isSearchFilterEmpty();
    }

    /**
     * Builds a new list on each call holding the same filter objects, base first. Editing this
     * list leaves the manager's groups alone, but editing a filter in it changes the manager's
     * filter.
     */
    public ArrayList<AJobFilter> getAllFilters()
    {
        ArrayList<AJobFilter> filters = new ArrayList<>();
        for(int i = 0 ; i < baseFilters.size() ; i++)
        {
            filters.add(baseFilters.get(i));
        }

        for(int i = 0 ; i < searchFilters.size() ; i++)
        {
            filters.add(searchFilters.get(i));
        }

        return filters;
    }

    public boolean jobBelongToFilters(ArrayList<AJobFilter> filters,AJobResponse job)
    {
        // Starts false, so an empty list never matches. Stops at the first filter that rejects the
        // job.
        boolean status = false;
        for(int i = 0 ;i < filters.size() ; i++)
        {
            // Each filter matches if any of its values matches, so values within a filter are
            // alternatives while all filters must hold. With category {A, B} and service {S}, a
            // job with category B and service S passes, and one with category B and service T
            // fails.
            status = filters.get(i).jobBelongToFilter(job);
            if(!status)
            {
                break;
            }
        }

        return status;
    }

    public boolean jobBelongToFilters(AJobResponse job)
    {
        // An empty search group applies no search, so only the base filters decide.
        return jobBelongToBaseFilters(job) && (isSearchFilterEmpty() || jobBelongToSearchFilters(job));
    }
}
