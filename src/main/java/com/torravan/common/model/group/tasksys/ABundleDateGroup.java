/*
 * Groups ABundle objects by calendar day. The bundle passed to the constructor becomes the group's
 * identifier, and an ABundleDateFilter built from it decides membership through
 * objectBelongToGroup. ATSGroup.createGroups calls these methods to bucket a list, then sorts the
 * buckets with the comparator from getGroupComparator.
 */
package com.torravan.common.model.group.tasksys;

import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.filter.tasksys.ABundleDateFilter;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.utility.Utils;

import java.util.Comparator;

public class ABundleDateGroup extends ATSGroup {

    public ABundleDateGroup(ABundle bundle) {
        super(bundle, new ABundleDateFilter(bundle));
    }

    public ABundle getIdentifier() {
        return (ABundle)super.getIdentifier();
    }

    public String getGroupName() {
        return Utils.formattedTSDateStringWithoutTime(getIdentifier().date);
    }

    /**
     * Orders groups by the identifier bundle's date through ADateTimeRange.compareDate, which
     * looks only at year, month and day, so two bundles on the same day compare as 0 whatever
     * their times.
     */
    public Comparator<? extends ATSGroup> getGroupComparator() {
        return new Comparator<ABundleDateGroup>() {
            public int compare(ABundleDateGroup group1, ABundleDateGroup group2) {
                return ADateTimeRange.compareDate(group1.getIdentifier().date,
                        group2.getIdentifier().date);
            }
        };
    }

    public boolean addElement(Object object) {
        boolean success = false;

        // Any object that is not an ABundle is refused with false, and the element list stays
        // unchanged.
        if (object instanceof ABundle) {
            success = elements.add(object);
        }

        return success;
    }

    public boolean removeElement(Object object) {
        boolean success = false;

        if (object instanceof ABundle) {
            success = elements.remove(object);
        }

        return success;
    }

    public boolean objectBelongToGroup(Object object) {
        return filter.matchContent(object, getIdentifier());
    }

}
