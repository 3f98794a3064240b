/*
 * Matches a point when its own start time, status text or multi-line formatted address contains
 * the search text. Failing that, it matches when any of its tasks satisfies an ATSTaskPredicate
 * built from the same text. Objects of other types are rejected through the base class.
 */
package com.torravan.common.model.tasksys.search.predicates;

import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Log;

public class ATSPointPredicate extends ATSPredicate {

    /**
     * One instance is reused for every task of every point and carries the same search text as
     * this predicate.
     */
    private ATSTaskPredicate taskPredicate;

    public ATSPointPredicate(String searchText) {
        super(searchText);
        taskPredicate = new ATSTaskPredicate(searchText);
    }

    @Override
    public boolean evaluate(JsonObj object) {

        boolean status = false;

        try {

            if(object instanceof APoint){

                APoint point = (APoint) object;

                // The point's own fields are checked first; the tasks are consulted only when all
                // three miss.
                status =  search(point.getStartTime(), point.getStatusText(), point.point.getFormattedAddress());

                if (!status){

                    // Stops at the first matching task. ATSTaskPredicate logs its own exceptions,
                    // so a failing task counts as a miss and the loop goes on.
                    for (ATSTask task : point.getTasks()) {

                        status = taskPredicate.evaluate(task);

                        if (status)
                            break;
                    }
                }
            }
            else {
                status = super.evaluate(object);
            }
        }
        catch (NullPointerException e) {
            // Any failure here is logged and the result is false.
            e.printStackTrace();
            Log.e(e.getMessage() + " At evaluate of ATSPointPredicate");
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At evaluate of ATSPointPredicate");
        }

        return status;
    }
}
