/*
 * Pairs a task with a boolean check flag; both are set once in the constructor and then only read
 * through the two getters.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.model.JsonObj;

public class ATSCheckTask extends JsonObj {
    private ATSTask task;
    private boolean checkStatus;

    public ATSCheckTask(ATSTask task, boolean checkStatus) {
        this.task = task;
        this.checkStatus = checkStatus;
    }

    public ATSTask getTask() {
        return task;
    }

    public boolean isCheckStatus() {
        return checkStatus;
    }
}
