/*
 * Filters ABundle objects by their date. Stored entries and candidate elements are both bundles:
 * getMatcherObject reduces each one to bundle.date, and matcher compares two dates with
 * ADateTimeRange.compareDateIfEqual. Through AFilter, filterContent keeps the bundles whose date
 * matches a stored bundle's date, and a bundle whose date already matches a stored one is not
 * added a second time.
 */
package com.torravan.common.model.job.filter.tasksys;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Date;

public class ABundleDateFilter extends AFilter {

    public ABundleDateFilter(ABundle bundle) {
        addContent(bundle);
    }

    /**
     * A null list leaves the filter empty, and null elements are dropped by addContent's
     * instanceof check. An empty filter makes AFilter.filterContent return an empty list.
     */
    public ABundleDateFilter(ArrayList<ABundle> ranges) {
        if ( ranges != null) {
            for( ABundle range : ranges) {
                addContent(range);
            }
        }
    }

    @Override
    public void addContent(Object content) {
        if ( content instanceof ABundle) {
            addIfNotFound(content);
        }
    }

    @Override
    public boolean removeContent(Object content) {
        boolean status = false;
        if ( content instanceof ABundle) {
            status = removeIfFound(content);
        }

        return status;
    }

    @Override
    public AFilter cloneObject() {
        return null;
    }

    @Override
    public Object getMatcherObject(Object obj) {
        Object matcherObj = null;

        if ( obj instanceof ABundle) {
            ABundle bundle = (ABundle) obj;
            matcherObj = bundle.date;
        }

        return matcherObj;
    }

    @Override
    public boolean matcher(Object obj1, Object obj2) {
        boolean status = false;
        try {
            Date date1 = (Date) obj1;
            Date date2 = (Date) obj2;
            status = ADateTimeRange.compareDateIfEqual(date1, date2);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At matchContent(...) of ABundleDateFilter");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At matchContent(...) of ABundleDateFilter");
        }

        return status;
    }
}
