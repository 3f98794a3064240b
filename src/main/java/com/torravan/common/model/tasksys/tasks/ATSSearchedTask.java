/*
 * Carries a task found by a search, together with the identifier it matched on and an untyped
 * extra value, all fixed at construction. The bundle, bucket and point start null and are filled
 * in later through their setters, so callers must check them for null before use.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.search.global.TSGlobalSearchBy;

public class ATSSearchedTask {
    private ATSTask task;
    private TSGlobalSearchBy identifier;
    private Object extra;
    private ABundle bundle;
    private ABucket bucket;
    private APoint point;

    public ATSSearchedTask(ATSTask task, TSGlobalSearchBy identifier, Object extra) {
        this.task = task;
        this.identifier = identifier;
        this.extra = extra;
    }

    public TSGlobalSearchBy getIdentifier() {
        return identifier;
    }

    public ATSTask getTask() {
        return task;
    }

    public Object getExtra() {
        return extra;
    }

    public ABundle getBundle() {
        return bundle;
    }

    public void setBundle(ABundle bundle) {
        this.bundle = bundle;
    }

    public ABucket getBucket() {
        return bucket;
    }

    public void setBucket(ABucket bucket) {
        this.bucket = bucket;
    }

    public APoint getPoint() {
        return point;
    }

    public void setPoint(APoint point) {
        this.point = point;
    }
}
