/*
 * Base for splitting a flat list into buckets: each subclass holds an identifier object, a filter
 * built from it and an untyped element list. createGroups walks the input once. It reuses the last
 * matched group for runs of consecutive matching objects, otherwise scans the existing groups, and
 * otherwise builds a new group reflectively from the object. It then sorts the groups with the
 * first group's comparator. Subclasses decide membership, accepted element types, names and
 * ordering.
 */
package com.torravan.common.model.group.tasksys;

import com.torravan.common.model.job.filter.tasksys.AFilter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class ATSGroup {

    protected ArrayList elements;
    protected Object identifier;
    protected AFilter filter;

    protected ATSGroup(Object identifier, AFilter filter) {
        initialize(identifier, filter);
    }

    private void initialize(Object identifier, AFilter filter) {
        this.identifier = identifier;
        this.filter = filter;

        elements = new ArrayList();
    }

    public Object getIdentifier() {
        return identifier;
    }

    public ArrayList getElements() {
        return elements;
    }

    public AFilter getFilter() {
        return filter;
    }

    public abstract String getGroupName();
    public abstract Comparator<? extends ATSGroup> getGroupComparator();
    public abstract boolean addElement(Object object);
    public abstract boolean removeElement(Object object);
    public abstract boolean objectBelongToGroup(Object object);

    /**
     * The groups come back in comparator order, while the elements inside each group keep input
     * order. For example, bundles dated the 3rd, 1st and 3rd give a group for the 3rd holding two
     * bundles and a group for the 1st holding one; after sorting, the 1st comes first.
     */
    public static ArrayList<ATSGroup> createGroups(ArrayList elements,
                                                        Class<? extends ATSGroup> groupClass) {
        ArrayList<ATSGroup> groupList = new ArrayList<ATSGroup>();
        ATSGroup lastKnownGroup = null;

        for (Object obj : elements) {
            if (lastKnownGroup == null || !lastKnownGroup.objectBelongToGroup(obj)) {
                lastKnownGroup = tryFindingGroup(groupList, obj);

                if (lastKnownGroup == null) {
                    lastKnownGroup = createGroup(groupClass, obj);
                    groupList.add(lastKnownGroup);
                }
            }

            // The object that caused a group to be created is added here as well, so a group's
            // identifier is also its first element.
            lastKnownGroup.addElement(obj);
        }

        if (!groupList.isEmpty()) {
            ATSGroup group = groupList.get(0);
            // A single comparator taken from the first group sorts the whole list, so every group
            // in it is expected to be of groupClass.
            Comparator comparator = group.getGroupComparator();
            Collections.sort(groupList, comparator);
        }

        return groupList;
    }

    private static ATSGroup createGroup(Class<? extends ATSGroup> groupClass, Object obj) {
        ATSGroup group = null;

        try {
            // getConstructor matches the object's exact runtime class, so groupClass needs a
            // public constructor taking precisely that type; any reflection failure is printed and
            // null is returned.
            Constructor constructor = groupClass.getConstructor(obj.getClass());
            group = (ATSGroup)constructor.newInstance(obj);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return group;
    }

    private static ATSGroup tryFindingGroup(ArrayList<ATSGroup> groupList, Object object) {
        ATSGroup groupFound = null;

        for (ATSGroup group : groupList) {
            if (group.objectBelongToGroup(object)) {
                groupFound = group;
                break;
            }
        }

        return groupFound;
    }

}
