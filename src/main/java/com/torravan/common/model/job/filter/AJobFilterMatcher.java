/*
 * Defines one matching strategy per job attribute: each constant pulls a value out of a job and
 * decides whether two such values match. Filters combine the two steps through the overloads at
 * the bottom. These either compare one job's value with one search value, or scan a list of search
 * values for the first match and can report the result to a listener. Every strategy catches and
 * logs its own exceptions, so a null job, a null value or a value of the wrong type gives a null
 * value or a false match instead of throwing.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Calendar;

public enum  AJobFilterMatcher
{
    /**
     * Compares category strings with equals; a null category on the job never matches, because
     * calling equals on null throws and the exception is caught.
     */
    category
    {
        @Override
        public Object getMatcherObject(AJobResponse job)
        {

            String s = null;
            try
            {
                s = job.category;

                // A null category is logged to the application log file but still returned, so the
                // caller gets null.
                if(job.category == null)
                {
                    Log.e(ApplicationManager.getInstacne().getLogFile(), "Oops!! The category is null in matching object");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(ApplicationManager.getInstacne().getLogFile(), e.getMessage() + " At category getMatcherObject(...) of AJobFilterMatcher");
            }

            return s;
        }

        @Override
        public boolean matchContent(Object obj1, Object obj2) {

            boolean status = false;
            try
            {
                status =  obj1.equals(obj2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(ApplicationManager.getInstacne().getLogFile(), e.getMessage() + " At category matchContent(...) of AJobFilterMatcher" + " Obj1 => " + obj1 + " Obj2 => " + obj2);
            }

            return status;
        }
    },
    /**
     * Extracts the name of the job's state category and compares names with equals.
     */
    StateCategory
    {
        @Override
        public Object getMatcherObject(AJobResponse job)
        {

            String s = null;
            try
            {
                // A null stateCategory throws here; the exception is caught and logged, and the
                // method returns null.
                s = job.stateCategory.name;

                if(job.state == null)
                {
                    Log.e(ApplicationManager.getInstacne().getLogFile(), "Oops!! The job state is null in matching object");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(ApplicationManager.getInstacne().getLogFile(), e.getMessage() + " At job state getMatcherObject(...) of AJobFilterMatcher");
            }

            return s;
        }

        @Override
        public boolean matchContent(Object obj1, Object obj2) {

            boolean status = false;
            try
            {
                status =  obj1.equals(obj2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(ApplicationManager.getInstacne().getLogFile(), e.getMessage() + " At job state matchContent(...) of AJobFilterMatcher" + " Obj1 => " + obj1 + " Obj2 => " + obj2);
            }

            return status;
        }
    },
    /**
     * Compares the job's service name with equals; a null name never matches.
     */
    ServiceName
    {
        public Object getMatcherObject(AJobResponse job)
        {
            Object obj = null;
            try
            {
                obj = job.serviceName;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At ServiceName getMatcherObject(...) of AJobFilterMatcher");
            }

            return obj;
        }

        @Override
        public boolean matchContent(Object obj1, Object obj2) {

            boolean status = false;
            try
            {
                status =  obj1.equals(obj2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At ServiceName matchContent(...) of AJobFilterMatcher");
            }

            return status;
        }
    },
    /**
     * Compares assigned resources by their values, not by reference. Two resources match when
     * getSortIndentity gives the same value under == and their getID results are equal, so a
     * separate object describing the same resource still matches.
     */
    IAResource
    {
        public Object getMatcherObject(AJobResponse job)
        {
            Object obj = null;
            try
            {
                obj = job.getAssignedResouce();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At IAResource getMatcherObject(...) of AJobFilterMatcher");
            }

            return obj;
        }

        @Override
        public boolean matchContent(Object obj1, Object obj2)
        {
            boolean matchStatus = false;
            try
            {
                // Both sides must be IAssignResourceInfo; any other non-null type throws
                // ClassCastException, which is logged and yields false.
                IAssignResourceInfo res1 = (IAssignResourceInfo)obj1;
                IAssignResourceInfo res2 = (IAssignResourceInfo)obj2;
                if(res1.getSortIndentity() == res2.getSortIndentity() && res1.getID().equals(res2.getID()))
                {
                    matchStatus = true;
                }
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At IAResource matchContent(...) of AJobFilterMatcher");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At IAResource matchContent(...) of AJobFilterMatcher");
            }

            return matchStatus;
        }
    },
    /**
     * Uses the job's calculated pickup schedule and calls compareFromDate on that first range,
     * passing the search range.
     */
    PickupDate
    {
        @Override
        public Object getMatcherObject(AJobResponse job) {
            Object obj = null;
            try
            {
                obj = job.pickupCalculatedSchedule;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At PickupDate getMatcherObject(...) of AJobFilterMatcher");
            }

            return obj;
        }

        @Override
        public boolean matchContent(Object obj1, Object obj2) {
            boolean status = false;
            try
            {
                ADateTimeRange range1 = (ADateTimeRange)obj1;
                ADateTimeRange range2 = (ADateTimeRange)obj2;
                status = range1.compareFromDate(range2);
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At PickupDate matchContent(...) of AJobPickupDateFilter");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At PickupDate matchContent(...) of AJobPickupDateFilter");
            }
            return status;
        }
    },
    /**
     * Uses the job's update time and hands both Calendars to ISO8601DateFormatter.isEqualMonth.
     */
    UpdateMonth
    {
        @Override
        public Object getMatcherObject(AJobResponse job)
        {
            Object obj = null;
            try
            {
                obj = job.updatedAt;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At UpdateMonth matchContent(...) of AJobFilterMatcher");
            }

            return obj;
        }

        @Override
        public boolean matchContent(Object obj1, Object obj2)
        {
            boolean status = false;
            try
            {
                Calendar cal1 = (Calendar)obj1;
                Calendar cal2 = (Calendar)obj2;

                status = ISO8601DateFormatter.isEqualMonth(cal1,cal2);
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At UpdateMonth matchContent(...) of AJobFilterMatcher");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(e.getMessage() + " At UpdateMonth matchContent(...) of AJobFilterMatcher");
            }

            return status;
        }
    };

    /**
     * Extracts the job's value and compares it with one search value. Java picks this overload
     * only when the first argument is statically an AJobResponse, so a job held in an Object
     * variable would be compared as the value itself.
     */
    public boolean matchContent(AJobResponse job, Object content)
    {
        return matchContent(getMatcherObject(job), content);
    }

    /**
     * Any-of match against a whole list with no listener; an empty list gives false.
     */
    public boolean matchContent(AJobResponse job, ArrayList<?> searchContent)
    {
        return matchContent(getMatcherObject(job), searchContent,null);
    }

    public boolean matchContent(AJobResponse job, ArrayList<?> searchContent,AJobFilterMatcherListener listener)
    {
        return matchContent(getMatcherObject(job), searchContent,listener);
    }

    public boolean matchContent(Object object,ArrayList<?> searchContent)
    {
        return matchContent(object,searchContent, null);
    }

    /**
     * Scans in order and stops at the first match, so at most one listener callback fires:
     * matchedAtIndex with that position, or matchNotFound with the content. Content B against [A,
     * B, B] returns true and reports index 1. A null listener only skips the callbacks.
     */
    public boolean matchContent(Object content,ArrayList<?> searchContent,AJobFilterMatcherListener listener)
    {
        int index = -1;
        boolean status = false;
        for(int i = 0 ; i < searchContent.size() ; i++)
        {
            if(matchContent(content, searchContent.get(i)))
            {
                index = i;
                status = true;
                break;
            }
        }

        if(listener != null)
        {
            if(index == -1)
            {
                listener.matchNotFound(content);
            }
            else
            {
                listener.matchedAtIndex(index);
            }
        }

        return status;
    }

    /**
     * Returns the job's attribute for this strategy, or null if reading it fails.
     */
    public abstract Object getMatcherObject(AJobResponse job);
    /**
     * The list overloads pass the candidate value first and the list entry second, which matters
     * for PickupDate, where the comparison is called on the first range.
     */
    public abstract boolean matchContent(Object obj1, Object obj2);

    /**
     * Callback for the list scan; AJobFilter uses it to append a value when nothing matches and to
     * remove by index on a match.
     */
    public interface AJobFilterMatcherListener{
        public void matchNotFound(Object object);
        public void matchedAtIndex(int index);
    }

}
