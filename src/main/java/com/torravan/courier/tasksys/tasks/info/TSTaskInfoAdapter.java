/*
 * Supplies the pages of a task-info pager. The titles array sets both the page count and each
 * tab's title, and getItem builds the fragment for a position through getFragment and
 * initializeFragment. The constructor stores the task and its pickup and dropoff lists before any
 * page is built, so the pages that display them receive them on creation. Page content is chosen
 * by position alone, so the order of the titles must match the switch: 0 details, 1 parcels, 2
 * messages, 3 activity log.
 */
package com.torravan.courier.tasksys.tasks.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.courier.tasksys.bundles.BundleListFragment;
import com.torravan.courier.tasksys.tasks.info.activitylog.TSActivityLogFragment;
import com.torravan.courier.tasksys.tasks.info.detail.TSTaskDetailFragment;
import com.torravan.courier.tasksys.tasks.info.messages.TSTaskMessagesFragment;
import com.torravan.courier.tasksys.tasks.info.parcel.ParcelListFragment;

import java.util.ArrayList;

public class TSTaskInfoAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    /**
     * One slot per title, all null after initialize; getFragment reads the slot and builds a new
     * page whenever it holds null.
     */
    private ArrayList<Fragment> fragments;
    private ATSTask task;
    private ArrayList<ATSTask> pickupTasks;
    private ArrayList<ATSTask> dropoffTasks;

    public TSTaskInfoAdapter(FragmentManager fm, String[] titles, ATSTask task, final ArrayList<ATSTask> pickupTasks, final ArrayList<ATSTask> dropOffTasks) {
        super(fm);
        this.task = task;
        this.pickupTasks = pickupTasks;
        this.dropoffTasks = dropOffTasks;
        initialize(titles);
    }

    private void initialize(String[] titles) {
        this.titles = titles;
        fragments = new ArrayList<>();
        // Filled with null so fragments.get(position) succeeds for every position below getCount
        // instead of throwing on an empty list.
        for (int i = 0; i < titles.length;  i++) {
            fragments.add(null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the titles array throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }


    private Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = initializeFragment(position);
        }

        return fragment;
    }

    private Fragment initializeFragment(int position) {
        // Fallback page: any position other than 0 to 3 returns an empty BundleListFragment.
        Fragment fragment = new BundleListFragment();

        switch (position) {
            case 0:
                TSTaskDetailFragment detailFragment;
                detailFragment = new TSTaskDetailFragment();
                detailFragment.setupFragment(task, pickupTasks, dropoffTasks);
                fragment = detailFragment;
                break;
            case 1:
                ParcelListFragment parcelFragment;
                parcelFragment = new ParcelListFragment();
                parcelFragment.task = task;
                fragment = parcelFragment;
                break;
            case 2:
                TSTaskMessagesFragment messagesFragment;
                messagesFragment = new TSTaskMessagesFragment();
                messagesFragment.setTask(task);
                fragment = messagesFragment;
                break;
            case 3:
                TSActivityLogFragment activityLogFragment;
                activityLogFragment = new TSActivityLogFragment();
                fragment = activityLogFragment;
                break;
            default: break;
        }

        return fragment;
    }

}
