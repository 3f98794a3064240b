/*
 * Tracks a group checkbox over a fixed number of child checkboxes, all starting unchecked, and
 * keeps the two in step in both directions. Setting a child recomputes the group, which is checked
 * only when every child is. Setting the group copies its value onto every child. getCheckedStatus
 * sums up the children as ALL, NONE or PARTIAL.
 */
package com.torravan.common.model.tasksys.tasks;

import java.util.ArrayList;

public class ATSTaskCPStatus {
    private ArrayList<Boolean> itemStatus;
    public enum ConfirmPackageCheckStatus{NONE, ALL, PARTIAL }
    private boolean groupCheked;

    /**
     * The group flag given here is not copied to the children, which start false whatever it is.
     */
    public ATSTaskCPStatus(boolean groupCheked, int childCount) {
        this.groupCheked = groupCheked;
        itemStatus = new ArrayList<>();
        initializeChilds(childCount);
    }

    private void initializeChilds(int childCount) {
        for (int i = 0; i < childCount; i++) {
            itemStatus.add(false);
        }
    }

    /**
     * index must lie in 0 to childCount-1; ArrayList.set throws otherwise.
     */
    public void setChildStatus(int index, boolean bool) {
        this.itemStatus.set(index, bool);
        updateGroupStatus();
    }
    /**
     * With no children the loop is skipped and the group becomes checked.
     */
    private void updateGroupStatus(){
        boolean isGroupChecked = true;
        for (int i = 0; i < this.itemStatus.size(); i++) {
            if(!this.itemStatus.get(i)){
                isGroupChecked = false;
                break;
            }
        }
        groupCheked = isGroupChecked;
    }
    public boolean getChildStatus(int index){
       return this.itemStatus.get(index);
    }
    public boolean isGroupCheked() {
        return groupCheked;
    }

    public void setGroupCheked(boolean checked) {
        groupCheked = checked;
        updateAllChildStatus(checked);
    }
    private void updateAllChildStatus(boolean status){
        for(int i=0; i<itemStatus.size(); i++) {
            itemStatus.set(i, status);
        }
    }

    public ArrayList<Boolean> getItemStatus() {
        return itemStatus;
    }

    /**
     * Example: [true, false, true] gives PARTIAL. With zero children both counts equal the size 0,
     * and the ALL check runs first, so an empty list reports ALL.
     */
    public ConfirmPackageCheckStatus getCheckedStatus() {
        ConfirmPackageCheckStatus status = ConfirmPackageCheckStatus.NONE;
        int checkedCount = 0;
        int unCheckedCount = 0;
        for(int i=0; i<itemStatus.size(); i++) {
            if(itemStatus.get(i)){
                checkedCount++;
            }else{
                unCheckedCount++;
            }
        }
        if(checkedCount == itemStatus.size()){
            status = ConfirmPackageCheckStatus.ALL;
        }else if(unCheckedCount == itemStatus.size()){
            status = ConfirmPackageCheckStatus.NONE;
        }else{
            status = ConfirmPackageCheckStatus.PARTIAL;
        }
        return status;
    }
}
