/*
 * Filters APoint objects by their window, an ADateTimeRange. getMatcherObject reduces each point
 * to point.window, and matcher compares two windows with compareFromDate. Through AFilter,
 * filterContent keeps the points whose window matches a stored point's window, and a point whose
 * window matches one already stored is not added again.
 */
package com.torravan.common.model.job.filter.tasksys;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class APointWindowFilter extends AFilter {

    public APointWindowFilter(APoint point) {
        addContent(point);
    }

    /**
     * A null list leaves the filter empty, and null elements fail addContent's instanceof check.
     */
    public APointWindowFilter(ArrayList<APoint> ranges) {
        if ( ranges != null) {
            for( APoint range : ranges) {
                addContent(range);
            }
        }
    }

    @Override
    public void addContent(Object content) {
        if ( content instanceof APoint) {
            addIfNotFound(content);
        }
    }

    @Override
    public boolean removeContent(Object content) {
        boolean status = false;
        if ( content instanceof APoint) {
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

        if ( obj instanceof APoint) {
            APoint point = (APoint) obj;
            matcherObj = point.window;
        }

        return matcherObj;
    }

    @Override
    public boolean matcher(Object obj1, Object obj2) {
        boolean status = false;
        try {
            ADateTimeRange range1 = (ADateTimeRange) obj1;
            ADateTimeRange range2 = (ADateTimeRange) obj2;
            status = range1.compareFromDate(range2);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At matchContent(...) of APointWindowFilter");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At matchContent(...) of APointWindowFilter");
        }

        return status;
    }
}
