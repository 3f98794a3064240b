/*
 * Bucket for display mode 20; its visit call goes to the visitor overload that takes AOpenBucket.
 */
package com.torravan.common.model.tasksys.bucket;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class AOpenBucket extends ABucket {

    public AOpenBucket(JSONObject jsonBucket, boolean cacheModel) {
        super(jsonBucket, cacheModel);
    }

    @Override
    public Fragment iVisitBucketFragment(iBucketFragmentVisitor bucketFragmentVisitor) {
        return bucketFragmentVisitor.visitBucket(this);
    }
}
