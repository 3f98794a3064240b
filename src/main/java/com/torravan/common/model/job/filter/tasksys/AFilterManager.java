/*
 * Holds two ordered lists of AFilter, base filters and search filters, and tests an element
 * against them. objectBelongToFilters(ArrayList, Object) requires every filter in one list to
 * accept the element. The single-argument form requires the base list to pass, and the search list
 * either to pass or to be empty. The getters return the live lists, so changes made through them
 * act on the manager. getAllFilters returns a new list that holds the same filter objects, base
 * filters first.
 */
package com.torravan.common.model.job.filter.tasksys;

import java.util.ArrayList;

public class AFilterManager {

    private ArrayList<AFilter> baseFilters = new ArrayList<AFilter>();
    private ArrayList<AFilter> searchFilters = new ArrayList<AFilter>();


    // Base Filter
    public void resetBaseFilters(AFilter... filters) {
        // The list is cleared before adding, so the result holds only the given filters; a filter
        // passed twice is held twice.
        clearBaseFilter();
        for( int i = 0; i < filters.length; i++ ) {
            baseFilters.add(filters[i]);
        }
    }

    public void addBaseFilter(AFilter filter) {
        baseFilters.add(filter);
    }
    /**
     * ArrayList.remove(Object) removes only the first filter equal to the argument, and returns
     * false when there is none.
     */
    public boolean remvoeBaseFilter(AFilter filter) {
        return baseFilters.remove(filter);
    }
    public void clearBaseFilter() {
        baseFilters.clear();
    }
    public boolean isBaseFilterEmpty() {
        return baseFilters.size() == 0;
    }
    public ArrayList<AFilter> getBaseFilters() { return baseFilters; }
    public boolean objectBelongToBaseFilters(Object element) {
        return objectBelongToFilters(baseFilters, element);
    }

    // Search Filter
    public void resetSearchFilters(AFilter... filters) {
        clearSearchFilter();
        for( int i = 0; i < filters.length; i++ ) {
            searchFilters.add(filters[i]);
        }
    }

    public void resetSearchFilters(ArrayList<AFilter> filters) {
        clearSearchFilter();
        for( int i = 0; i < filters.size(); i++ ) {
            searchFilters.add(filters.get(i));
        }
    }
    public void addSearchFilter(AFilter filter) {
        searchFilters.add(filter);
    }
    public boolean remvoeSearchFilter(AFilter filter) {
        return searchFilters.remove(filter);
    }
    public void clearSearchFilter() {
        searchFilters.clear();
    }
    public boolean isSearchFilterEmpty() {
        return searchFilters.size() == 0;
    }
    public ArrayList<AFilter> getSearchFilters() { return searchFilters; }
    public boolean objectBelongToSearchFilters(Object element) { return objectBelongToFilters(searchFilters, element); }

    // All Filters

    public ArrayList<AFilter> getAllFilters() {
        ArrayList<AFilter> filters = new ArrayList<AFilter>();

        for( int i = 0; i < baseFilters.size(); i++) {
            filters.add(baseFilters.get(i));
        }

        for( int i = 0; i < searchFilters.size(); i++) {
            filters.add(searchFilters.get(i));
        }

        return filters;
    }

    /**
     * Every filter must accept the object, and the loop stops at the first one that does not. For
     * filters [A, B] where A accepts and B rejects, the result is false after checking B. An empty
     * list returns false, because status starts false and is never set.
     */
    public boolean objectBelongToFilters(ArrayList<AFilter> filters, Object object) {
        boolean status = false;
        for(int i = 0; i < filters.size(); i++) {
            AFilter filter = filters.get(i);
            status = filter.objectBelongToFilter(object);
            if ( !status) {
                break;
            }
        }
        return status;
    }

    public boolean isFilterEmpty() {
        return isBaseFilterEmpty() && isSearchFilterEmpty();
    }

    /**
     * objectBelongToBaseFilters returns false when there are no base filters, so an element
     * belongs only when at least one base filter is present and all of them accept it.
     */
    public boolean objectBelongToFilters(Object element) {
        // An empty search list applies no search, so only the base filters decide.
        return objectBelongToBaseFilters(element) && (isSearchFilterEmpty() || objectBelongToSearchFilters(element));
    }
}
