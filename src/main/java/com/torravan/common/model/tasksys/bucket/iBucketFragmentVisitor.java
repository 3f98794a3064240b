/*
 * Each bucket subclass calls the overload for its own type to get a fragment.
 */
package com.torravan.common.model.tasksys.bucket;

import android.support.v4.app.Fragment;

public interface iBucketFragmentVisitor {
    Fragment visitBucket(AOpenBucket aOpenBucket);
    Fragment visitBucket(ASummaryBucket aSummaryBucket);
}
