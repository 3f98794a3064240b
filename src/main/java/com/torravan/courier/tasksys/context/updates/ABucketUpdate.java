/*
 * Holds a bucket together with a bundle as one pair; both are set once by the constructor and only
 * read back through the getters.
 */
package com.torravan.courier.tasksys.context.updates;

import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bundle.ABundle;

public class ABucketUpdate {

    private ABucket bucket;
    private ABundle bundle;

    public ABucketUpdate(ABucket bucket, ABundle bundle) {
        this.bucket = bucket;
        this.bundle = bundle;
    }

    public ABucket getBucket() {
        return bucket;
    }

    public ABundle getBundle() {
        return bundle;
    }
}
