/*
 * Pairs an old and a new bundle update, stored by the constructor in that argument order and
 * returned unchanged by the getters.
 */
package com.torravan.courier.tasksys.context.updates;

public class ATaskReplace {

    private ABundleUpdate oldBundleUpdate;
    private ABundleUpdate newBundleUpdate;

    public ATaskReplace(ABundleUpdate oldTask, ABundleUpdate newTask) {
        oldBundleUpdate = oldTask;
        newBundleUpdate = newTask;
    }

    public ABundleUpdate getOldBundleUpdate() {
        return oldBundleUpdate;
    }

    public ABundleUpdate getNewBundleUpdate() {
        return newBundleUpdate;
    }
}
