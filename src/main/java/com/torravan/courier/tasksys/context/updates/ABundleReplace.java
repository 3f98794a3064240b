/*
 * Pairs two bucket updates, one held as the old and one as the new, set once by the constructor
 * and returned unchanged by the getters.
 */
package com.torravan.courier.tasksys.context.updates;

public class ABundleReplace {

    private ABucketUpdate oldBucketUpdate;
    private ABucketUpdate newBuckeUpdate;

    public ABundleReplace(ABucketUpdate oldBucket, ABucketUpdate newBucket) {
        oldBucketUpdate = oldBucket;
        this.newBuckeUpdate = newBucket;
    }

    public ABucketUpdate getNewBuckeUpdate() {
        return newBuckeUpdate;
    }

    public ABucketUpdate getOldBucketUpdate() {
        return oldBucketUpdate;
    }
}
