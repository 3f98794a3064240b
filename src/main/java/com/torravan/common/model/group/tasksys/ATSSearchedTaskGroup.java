/*
 * Groups ATSSearchedTask objects by the date of the bundle each task belongs to. The task given to
 * the constructor is the identifier, and an ATSSearchedTaskFilter built from it decides
 * membership. The group name shows that bundle date as day and short month, and groups sort by the
 * same date.
 */
package com.torravan.common.model.group.tasksys;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.filter.tasksys.ATSSearchedTaskFilter;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.utility.Utils;

import java.util.Comparator;

public class ATSSearchedTaskGroup extends ATSGroup {

    public ATSSearchedTaskGroup(ATSSearchedTask searchedTask) {
        super(searchedTask, new ATSSearchedTaskFilter(searchedTask));
    }

    public ATSSearchedTask getIdentifier() {
        return (ATSSearchedTask)super.getIdentifier();
    }

    public String getGroupName() {
        // The pattern "dd MMM" has no year field, so groups whose bundle dates differ only in year
        // get the same name, while the comparator still orders them apart.
        return Utils.formattedDateStringWithoutTime(getIdentifier().getBundle().date,
                "dd MMM");
    }

    public Comparator<? extends ATSGroup> getGroupComparator() {
        return new Comparator<ATSSearchedTaskGroup>() {

            public int compare(ATSSearchedTaskGroup searchedTask1,
                               ATSSearchedTaskGroup searchedTask2) {
                return ADateTimeRange.compareDate(
                        searchedTask1.getIdentifier().getBundle().date,
                        searchedTask2.getIdentifier().getBundle().date);
            }

        };
    }

    public boolean addElement(Object object) {
        boolean success = false;

        // Any object that is not an ATSSearchedTask is refused with false.
        if (object instanceof ATSSearchedTask) {
            success = elements.add(object);
        }

        return success;
    }

    public boolean removeElement(Object object) {
        boolean success = false;

        if (object instanceof ATSSearchedTask) {
            success = elements.remove(object);
        }

        return success;
    }

    public boolean objectBelongToGroup(Object object) {
        return filter.matchContent(object, getIdentifier());
    }

}
