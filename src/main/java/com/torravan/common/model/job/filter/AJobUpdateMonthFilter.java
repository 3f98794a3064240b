/*
 * Holds Calendar values for a job filter matched by update month, in the same way as the other job
 * filters: typed constructors, type-checked add and remove, and a clone with its own list. The
 * clone shares the Calendar objects with the original, so changing one of them after cloning shows
 * through both filters.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class AJobUpdateMonthFilter extends AJobFilter {
    public interface AJobUpdateMonthFilterListener {
        boolean haveUpdateMonth(Calendar singleMonth);
        boolean haveUpdateMonth(ArrayList<Calendar> compositeMonth);
    }

    public AJobUpdateMonthFilter() {
        super();
        this.searchContent = new ArrayList<Calendar>();
    }
    public AJobUpdateMonthFilter(Calendar searchContent) {
        super();
        this.searchContent = new ArrayList<Calendar>();
        addContent(searchContent);
    }
    /**
     * A null list throws NullPointerException at size(). Null or non-Calendar elements are skipped
     * by addContent's instanceof check.
     */
    public AJobUpdateMonthFilter(ArrayList<Calendar> searchContent) {
        super();
        this.searchContent = new ArrayList<Calendar>();
        for ( int i = 0; i < searchContent.size(); i++) {
            addContent(searchContent.get(i));
        }
    }

    public ArrayList<?> getSearchContent() {
        return searchContent;
    }
    public void addContent(Object content) {
        if ( content instanceof Calendar) {
            addIfNotFound(content);
        }
    }

    /**
     * Returns false when content is not a Calendar, including null, and the list is left as it
     * was.
     */
    public boolean removeContent(Object content) {
        boolean status = false;
        if ( content instanceof Calendar) {
            status = removeIfFound(content);
        }
        return status;
    }

    @Override
    public AJobFilterMatcher getMatcher() {
        return AJobFilterMatcher.UpdateMonth;
    }

    /**
     * The clone gets its own copy of the list, but the Calendar entries are the same objects. A
     * CloneNotSupportedException is logged, and then null is returned.
     */
    public AJobFilter cloneObject() {
        AJobUpdateMonthFilter filter = null;
        try {
            filter = (AJobUpdateMonthFilter)this.clone();
            filter.searchContent = (ArrayList<Object>)this.searchContent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At cloneObject() of AJobPickupMonthFilter");
        }
        return filter;
    }
}
