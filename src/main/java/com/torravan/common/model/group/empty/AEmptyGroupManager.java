/*
 * Builds and maintains the list of counting groups for one grouping type, while also toggling
 * those groups in and out of the shared groupFilter. The constructors build groupList at once by
 * splitting the extra status filters, narrowing the jobs, and asking groupType for the empty
 * groups. After that, updateGroupsJob adjusts counts when a job changes and toggleFilterGroup
 * edits the filter. The synchronized methods and the locked block in updateGroupList share the
 * instance lock around groupList and groupFilter.
 */
package com.torravan.common.model.group.empty;

import com.torravan.common.model.group.AGroupBy;
import com.torravan.common.model.group.AGroupManager;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.filter.AJobFilter;
import com.torravan.common.model.job.filter.AJobFilterEngine;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class AEmptyGroupManager extends AGroupManager{
    /**
     * Replaced as a whole on each rebuild; getGroupList hands out this same list object.
     */
    private ArrayList<AEmptyGroup> groupList;
    public AEmptyGroupManager(String groupManagerName, AGroupBy groupType, int disabledGroupCount,
                              ArrayList<AJobFilter> extraStatusFilters, ArrayList<AJobResponse> jobs){
        super(groupManagerName,groupType,disabledGroupCount,extraStatusFilters);
        // Built during construction so that updateGroupsJob and getValidGroupFilter always find a
        // list.
        updateGroupList(extraStatusFilters,jobs);
    }
    public AEmptyGroupManager(String groupManagerName, AGroupBy groupType,
                              ArrayList<AJobFilter> extraStatusFilters, ArrayList<AJobResponse> jobs){
        super(groupManagerName,groupType,extraStatusFilters);
        updateGroupList(extraStatusFilters,jobs);
    }

    public ArrayList<AEmptyGroup> getGroupList(){
        return groupList;
    }
    /**
     * The rebuild runs on a new thread, and the listener is called on that thread; if the rebuild
     * throws, the exception is only logged and the listener is not called.
     */
    public void updateGroupListInBackground(final ArrayList<AJobFilter> extraStatusFilters,
                                            final ArrayList<AJobResponse> jobs,
                                            final AEmptyGroupUpdationListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateGroupList(extraStatusFilters,jobs,listener);
            }
        }).start();
    }
    /**
     * Handles only the first group the old job matches; a null old job does nothing. The count
     * drops when the job was removed (new is null) or no longer matches, e.g. reassigning from
     * resource A to B takes A from 1 to 0, which removes A's info from the filter and the group
     * from the list.
     */
    public synchronized void updateGroupsJob(AJobResponse oldJobResponse, AJobResponse newJobResponse){
        if(oldJobResponse!=null) {
            int index;
            AEmptyGroup emptyGroup;
            for (index = 0; index < groupList.size(); index++) {
                emptyGroup = groupList.get(index);
                if (emptyGroup.jobBelongToGroup(oldJobResponse)) {
                    if(newJobResponse==null || !emptyGroup.jobBelongToGroup(newJobResponse)) {
                        emptyGroup.decJobCount();
                    }
                    if (emptyGroup.getJobsCount() == 0) {
                        groupFilter.removeContent(emptyGroup.getGroupInfo());
                        groupList.remove(emptyGroup);
                    }
                    // Stopping here also makes the removal inside the indexed loop harmless.
                    break;
                }
            }
        }
    }
    /**
     * Returns the state before the toggle, so true means the group was in the filter and has just
     * been taken out.
     */
    public synchronized boolean toggleFilterGroup(AEmptyGroup emptyGroup){
        boolean status = groupFilter.jobBelongToFilter(emptyGroup.getGroupIdentifierJob());
        if(status){
            groupFilter.removeContent(emptyGroup.getGroupInfo());
        }else{
            groupFilter.addContent(emptyGroup.getGroupInfo());
        }
        return status;
    }

    public void updateGroupList(final ArrayList<AJobFilter> extraStatusFilters,
                                       final ArrayList<AJobResponse> jobs){
        updateGroupList(extraStatusFilters,jobs,null);
    }

    private void updateGroupList(final ArrayList<AJobFilter> extraStatusFilters,
                                 final ArrayList<AJobResponse> jobs, final AEmptyGroupUpdationListener listener){
        try{
            ArrayList<AJobFilter> otherFilters = new ArrayList<>();
            ArrayList<AJobResponse> groupJobs = jobs;
            AJobFilter ownFilter = null;

            // When several filters match groupType, the last one wins; empty non-matching filters
            // are skipped.
            for(AJobFilter filter : extraStatusFilters) {
                if (groupType.isFilterBelongToGroup(filter)) {
                    ownFilter = filter;
                }else if(!filter.isEmpty()){
                    otherFilters.add(filter);
                }
            }
            // Holding the lock keeps the synchronized methods from seeing groupFilter and
            // groupList half swapped.
            synchronized (this) {
                // Other active filters narrow the jobs before grouping, and then ownFilter is not
                // adopted; only with no other active filter does a matching one replace
                // groupFilter.
                if(otherFilters.size()>0) {
                    groupJobs = AJobFilterEngine.applyFilters(otherFilters, jobs);
                }else if(ownFilter!=null){
                    this.groupFilter = ownFilter;
                }
                groupList = groupType.getEmptyGroups(groupJobs,this);
            }

            if (listener != null) {
                listener.onUpdateCompleted();
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e(e.getMessage()+" At updateGroupList(...) of AEmptyGroupManager");
        }
    }

    @Override
    public AJobFilter getValidGroupFilter() {
        // Works on the result of cloneObject, clearing it against the current groupList, and
        // leaves groupFilter itself untouched by this call.
        AJobFilter filter = groupFilter.cloneObject();
        filter.clearContent(groupList);
        return filter;
    }

    public interface AEmptyGroupUpdationListener{
        void onUpdateCompleted();
    }
}
