/*
 * Pairs a display name with an AFilter and forwards the add, remove and clear operations on filter
 * content straight to that filter. Because of this, changes made here are seen by anything else
 * holding the same filter obtained from getGroupFilter.
 */
package com.torravan.common.model.group.tasksys;

import com.torravan.common.model.job.filter.tasksys.AFilter;

import java.util.ArrayList;

public class ATSGroupManager {

    private String groupName;
    private AFilter groupFilter;
    private ArrayList<ATSGroup> groupList;

    public ATSGroupManager(String groupName, AFilter groupFilter) {
        initializeOperation(groupName, groupFilter);
    }

    private void initializeOperation(String groupName, AFilter groupFilter) {
        this.groupName = groupName;
        this.groupFilter = groupFilter;
    }

    public String getGroupName() {
        return groupName;
    }

    public AFilter getGroupFilter() {
        return groupFilter;
    }

    public void addFilterObject(Object object) {
        groupFilter.addContent(object);
    }

    public void removeFilterObject(Object object) {
        groupFilter.removeContent(object);
    }

    public void clearAllFilterContent() {
        groupFilter.clearContent();
    }

}
