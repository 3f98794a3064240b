/*
 * Holds the ADateTimeRange values that a pickup-date job filter searches for, in a list that
 * starts empty or is filled from one range or from a list. Adds and removes check the type first,
 * so only ADateTimeRange objects reach the inherited addIfNotFound and removeIfFound helpers.
 * cloneObject gives the copy its own list.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class AJobPickupDateFilter extends AJobFilter {

    public interface AJobPickupDateFilterListener {
        boolean havePickupDate(ADateTimeRange singleDate);
        boolean havePickupDate(ArrayList<ADateTimeRange> compositeDate);
    }

    public AJobPickupDateFilter() {
        super();
        this.searchContent = new ArrayList<ADateTimeRange>();
    }
    public AJobPickupDateFilter(ADateTimeRange searchContent) {
        super();
        this.searchContent = new ArrayList<ADateTimeRange>();
        addContent(searchContent);
    }
    /**
     * The parameter shadows the field, and the loop reads the list passed in, so a null list
     * throws NullPointerException. Each element still goes through addContent, where nulls and
     * non-range objects are skipped.
     */
    public AJobPickupDateFilter(ArrayList<ADateTimeRange> searchContent) {
        super();
        this.searchContent = new ArrayList<ADateTimeRange>();
        for ( int i = 0; i < searchContent.size(); i++) {
            addContent(searchContent.get(i));
        }
    }

    /**
     * Returns the live list, so changes made through it alter this filter's content.
     */
    public ArrayList<?> getSearchContent() {
        return searchContent;
    }
    public void addContent(Object content) {
        if ( content instanceof ADateTimeRange) {
            addIfNotFound(content);
        }
    }

    public boolean removeContent(Object content) {
        boolean status = false;
        if ( content instanceof ADateTimeRange) {
            status = removeIfFound(content);
        }

        return status;
    }

    @Override
    public AJobFilterMatcher getMatcher() {
        return AJobFilterMatcher.PickupDate;
    }

    /**
     * A plain clone would share searchContent with the original, so the list itself is cloned as
     * well, while the ranges inside it stay shared. If clone() throws CloneNotSupportedException,
     * the error is logged and null is returned.
     */
    public AJobFilter cloneObject() {
        AJobPickupDateFilter filter = null;
        try {
            filter = (AJobPickupDateFilter)this.clone();
            filter.searchContent = (ArrayList<Object>)this.searchContent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At cloneObject() of AJobPickupDateFilter");
        }
        return filter;
    }
}
