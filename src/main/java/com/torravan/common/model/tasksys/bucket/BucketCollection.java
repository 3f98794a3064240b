/*
 * Holds buckets parsed from a JSON array, drops entries that produce no bucket, and keeps the list
 * sorted by bucketType.
 */
package com.torravan.common.model.tasksys.bucket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

public class BucketCollection {
    public ArrayList<ABucket> buckets;

    public BucketCollection() {
        buckets = new ArrayList<>();
    }

    public BucketCollection(JSONArray jsonBuckets, boolean cacheModel) {
        buckets = new ArrayList<>();

        for (int ctr = 0; ctr < jsonBuckets.length(); ctr++) {
            // optJSONObject gives null for an entry that is not an object, createBucket returns
            // null for that, and the check below drops it.
            ABucket bucket = ABucket.createBucket(jsonBuckets.optJSONObject(ctr), cacheModel);

            if (bucket != null) {
                buckets.add(bucket);
            }
        }
        sortBuckets();
    }

    public boolean isEmpty() {
        return buckets.isEmpty();
    }

    /**
     * Collections.sort is stable, so buckets of the same type keep their JSON order; types [30,
     * 10, 10] become [10, 10, 30].
     */
    public void sortBuckets() {
        // Sort buckets by bucket type
        Collections.sort(buckets, new Comparator<ABucket>() {
            @Override
            public int compare(ABucket bucket1, ABucket bucket2) {
                return Integer.valueOf(bucket1.bucketType).compareTo(bucket2.bucketType);
            }
        });
    }
}
