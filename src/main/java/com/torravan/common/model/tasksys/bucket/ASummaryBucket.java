/*
 * Bucket for every other display mode; its visit call goes to the visitor overload that takes
 * ASummaryBucket.
 */
package com.torravan.common.model.tasksys.bucket;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class ASummaryBucket extends ABucket {

    public ASummaryBucket(JSONObject jsonBucket, boolean cacheModel) {
        super(jsonBucket, cacheModel);
    }

    @Override
    public Fragment iVisitBucketFragment(iBucketFragmentVisitor bucketFragmentVisitor) {
        return bucketFragmentVisitor.visitBucket(this);
    }
}
