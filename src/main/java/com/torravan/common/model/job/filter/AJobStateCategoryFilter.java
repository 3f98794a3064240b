/*
 * Stores state category names as Strings for a job filter. It has only an empty constructor and a
 * single-value constructor, and a null or non-String value leaves the list empty. cloneObject
 * copies the list, so edits to the clone's content leave this filter's content as it was.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class AJobStateCategoryFilter extends AJobFilter {

    public AJobStateCategoryFilter() {
        super();
        this.searchContent = new ArrayList<Object>();
    }
    public AJobStateCategoryFilter(String content) {
        super();
        this.searchContent = new ArrayList<Object>();
        addContent(content);
    }

    @Override
    public void addContent(Object content) {
        // Anything other than a String, including null, is dropped without a sign to the caller.
        if( content instanceof String) {
            addIfNotFound(content);
        }
    }

    @Override
    public boolean removeContent(Object content) {
        boolean status = false;
        if ( content instanceof String) {
            status = removeIfFound(content);
        }
        return status;
    }

    /**
     * If clone() throws CloneNotSupportedException, the error is logged and null is returned in
     * place of a copy, so callers must be ready for null.
     */
    @Override
    public AJobFilter cloneObject() {
        AJobStateCategoryFilter filter = null;
        try {
            filter = (AJobStateCategoryFilter)this.clone();
            filter.searchContent = (ArrayList<Object>)this.searchContent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At cloneObject() of AJobStateFilter");
        }
        return filter;
    }

    @Override
    public AJobFilterMatcher getMatcher() {
        return AJobFilterMatcher.StateCategory;
    }
}
