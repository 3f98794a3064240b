/*
 * Carries a bundle along with a task, a point, or both; each constructor sets only the fields it
 * receives, so the others stay null.
 */
package com.torravan.courier.tasksys.context.updates;

import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.tasks.ATSTask;

public class ABundleUpdate {

    private ABundle bundle;
    private ATSTask task;
    private APoint point;

    /**
     * The point stays null, so getPoint returns null for updates built this way.
     */
    public ABundleUpdate(ABundle bundle, ATSTask task) {
        this.bundle = bundle;
        this.task = task;
    }

    /**
     * The task stays null, so getTask returns null for updates built this way.
     */
    public ABundleUpdate(ABundle bundle, APoint point) {
        this.bundle = bundle;
        this.point = point;
    }

    public ABundleUpdate(ABundle bundle, APoint point, ATSTask task) {
        this.bundle = bundle;
        this.point = point;
        this.task = task;
    }

    public ABundle getBundle() {
        return bundle;
    }

    public ATSTask getTask() {
        return task;
    }

    public APoint getPoint() {
        return point;
    }
}
