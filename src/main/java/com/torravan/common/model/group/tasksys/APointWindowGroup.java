/*
 * Groups APoint objects by the day their window starts. The APoint given to the constructor is the
 * identifier, and an APointWindowFilter built from it decides membership through
 * objectBelongToGroup. The group is named and ordered by window.from only, so window.to plays no
 * part in naming or sorting.
 */
package com.torravan.common.model.group.tasksys;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.filter.tasksys.APointWindowFilter;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.utility.Utils;

import java.util.Comparator;

public class APointWindowGroup extends ATSGroup {

    public APointWindowGroup(APoint identifier) {
        super(identifier, new APointWindowFilter(identifier));
    }

    public APoint getIdentifier() {
        return (APoint)super.getIdentifier();
    }

    public String getGroupName() {
        return Utils.formattedTSDateStringWithoutTime(getIdentifier().window.from);
    }

    /**
     * Compares window.from of the two identifiers by year, month and day only, so windows starting
     * on the same date tie at 0 even when their start times or end dates differ.
     */
    public Comparator<? extends ATSGroup> getGroupComparator() {
        return new Comparator<APointWindowGroup>() {
            public int compare(APointWindowGroup group1, APointWindowGroup group2) {
                ADateTimeRange window1 = group1.getIdentifier().window;
                ADateTimeRange window2 = group2.getIdentifier().window;

                return ADateTimeRange.compareDate(window1.from, window2.from);
            }
        };
    }

    public boolean addElement(Object object) {
        boolean success = false;

        // Only APoint instances are stored; any other object returns false.
        if (object instanceof APoint) {
            success = elements.add(object);
        }

        return success;
    }

    public boolean removeElement(Object object) {
        boolean success = false;

        if (object instanceof APoint) {
            success = elements.remove(object);
        }

        return success;
    }

    public boolean objectBelongToGroup(Object object) {
        return filter.matchContent(object, getIdentifier());
    }

}
