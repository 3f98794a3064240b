/*
 * Holds the service names that a job filter searches for, as a list of Strings that starts empty
 * or is filled from one name or from a list. Adds and removes ignore anything that is not a String
 * and pass the rest to the inherited addIfNotFound and removeIfFound. cloneObject gives the copy a
 * list of its own.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class AJobServiceNameFilter extends AJobFilter {
    public interface AJobServiceNameFilterListener {
        boolean haveServiceName(String serviceName);
        boolean haveServiceName(ArrayList<String> compositeServiceName);
    }

    public AJobServiceNameFilter() {
        super();
        this.searchContent = new ArrayList<String>();
    }

    public AJobServiceNameFilter(String searchContent) {
        super();
        this.searchContent = new ArrayList<String>();
        addContent(searchContent);
    }
    /**
     * A null list throws NullPointerException at size(). Null elements fail addContent's
     * instanceof check and are skipped.
     */
    public AJobServiceNameFilter(ArrayList<String> searchContent) {
        super();
        this.searchContent = new ArrayList<String>();
        for ( int i = 0; i < searchContent.size(); i++) {
            addContent(searchContent.get(i));
        }
    }

    public ArrayList<?> getSearchContent() {
        return searchContent;
    }
    public void addContent(Object content) {
        if ( content instanceof String) {
            addIfNotFound(content);
        }
    }

    /**
     * Returns false without touching the list when content is not a String, and that includes
     * null.
     */
    public boolean removeContent(Object content) {
        boolean status = false;
        if ( content instanceof String) {
            status = removeIfFound(content);
        }
        return status;
    }

    public AJobFilterMatcher getMatcher() {
        return AJobFilterMatcher.ServiceName;
    }

    /**
     * The list is cloned so the copy's names can be edited apart from this filter's, though the
     * String objects themselves are shared. A CloneNotSupportedException is logged, and the result
     * is then null.
     */
    public AJobFilter cloneObject() {
        AJobServiceNameFilter filter = null;
        try {
            filter = (AJobServiceNameFilter)this.clone();
            filter.searchContent = (ArrayList<Object>)this.searchContent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At cloneObject() of AJobServiceNameFilter");
        }
        return filter;
    }
}
