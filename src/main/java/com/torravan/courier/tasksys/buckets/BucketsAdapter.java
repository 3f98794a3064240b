/*
 * Supplies a ViewPager with one page per bucket, titled with the bucket's name. getItem hands the
 * adapter, which implements the visitor interface, to the bucket's iVisitBucketFragment, and the
 * two visitBucket overloads map open buckets to point-list fragments and summary buckets to
 * bundle-list fragments. Each built fragment is cached by position.
 */
package com.torravan.courier.tasksys.buckets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bucket.AOpenBucket;
import com.torravan.common.model.tasksys.bucket.ASummaryBucket;
import com.torravan.common.model.tasksys.bucket.iBucketFragmentVisitor;
import com.torravan.courier.tasksys.bundles.BundleListFragment;
import com.torravan.courier.tasksys.points.PointListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class BucketsAdapter extends FragmentPagerAdapter implements iBucketFragmentVisitor {

    private ArrayList<ABucket> buckets;
    /**
     * Position-to-fragment cache. It is never cleared, so a position must keep meaning the same
     * bucket for this adapter's life.
     */
    private HashMap<Integer, Fragment> fragmentMap;

    public BucketsAdapter(FragmentManager fm, ArrayList<ABucket> buckets) {
        super(fm);
        this.buckets = buckets;
        fragmentMap = new HashMap<>();
    }

    public ArrayList<ABucket> getBuckets() {
        return buckets;
    }

    @Override
    public Fragment getItem(int position) {
        // BucketsFragment calls getItem directly for back presses and searches, so the cache makes
        // those calls reach the existing instance rather than a fresh, unattached fragment.
        Fragment fragment = fragmentMap.get(position);
        if (fragment == null) {
            fragment = buckets.get(position).iVisitBucketFragment(this);
            fragmentMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return buckets.get(position).name;
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public Fragment visitBucket(AOpenBucket bucket) {
        PointListFragment pointFragment = new PointListFragment();
        pointFragment.setBucket(bucket);
        return pointFragment;
    }

    @Override
    public Fragment visitBucket(ASummaryBucket bucket) {
        BundleListFragment bundleFragment = new BundleListFragment();
        bundleFragment.setBucket(bucket);
        return bundleFragment;
    }
}
