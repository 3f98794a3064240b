/*
 * Filters ATSSearchedTask objects by the date of each task's bundle. getMatcherObject reaches that
 * date through getBundle(), and matcher compares two dates with ADateTimeRange.compareDateIfEqual.
 * A stored task therefore stands for every task whose bundle date matches, and a second task with
 * such a date is not added.
 */
package com.torravan.common.model.job.filter.tasksys;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Date;

public class ATSSearchedTaskFilter extends AFilter {

    public ATSSearchedTaskFilter(ATSSearchedTask searchedTask) {
        addContent(searchedTask);
    }

    /**
     * A null list leaves the filter empty, and null elements are skipped by addContent's
     * instanceof check.
     */
    public ATSSearchedTaskFilter(ArrayList<ATSSearchedTask> searchedTasks) {
        if ( searchedTasks != null) {
            for( ATSSearchedTask searchedTask : searchedTasks) {
                addContent(searchedTask);
            }
        }
    }

    @Override
    public void addContent(Object content) {
        if ( content instanceof ATSSearchedTask) {
            addIfNotFound(content);
        }
    }

    @Override
    public boolean removeContent(Object content) {
        boolean status = false;
        if ( content instanceof ATSSearchedTask) {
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

        if ( obj instanceof ATSSearchedTask) {
            ATSSearchedTask searchedTask = (ATSSearchedTask) obj;
            matcherObj = searchedTask.getBundle().date;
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
            Log.e(e.getMessage() + " At matchContent(...) of ATSSearchedTaskFilter");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At matchContent(...) of ATSSearchedTaskFilter");
        }

        return status;
    }
}
