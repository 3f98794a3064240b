/*
 * Hosts the bucket tabs. On view creation it starts the refresh spinner, loads network settings
 * and then buckets through TaskContextManager, and on the UI thread rebuilds the pager, tabs and
 * tab icons from the result. Buckets are loaded even when the settings load fails. An empty result
 * or a load error shows the empty view with a matching message and keeps the toolbar and
 * pull-to-refresh, while a non-empty result hides both and disables refresh. Back presses and
 * searched tasks are routed to the fragment of the current page.
 */
package com.torravan.courier.tasksys.buckets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.manager.TSFragmentX;
import com.torravan.common.model.tasksys.TSNetworkSettings;
import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bucket.BucketCollection;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.bundles.BundleListFragment;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.tasksys.points.PointListFragment;

import java.util.ArrayList;

public class BucketsFragment extends TSFragmentX {
    private BucketsAdapter adapter;

    private View emptyView;
    private SwipeRefreshLayout bucketRefreshView;
    private TabLayout bucketTabLayout;
    private ViewPager bucketPager;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_fragment_bucket, container, false);

        bucketTabLayout = (TabLayout) view.findViewById(R.id.bucket_tabs);
        bucketPager = (ViewPager) view.findViewById(R.id.bucket_pager);
        bucketRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.bucket_refresh_view);
        emptyView = view.findViewById(R.id.ts_empty_view);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Both calls use the view fields, so the lookups above must run first.
        setupUIComponents();
        setupListeners();
        // Loading is started from onCreateView, so every re-creation of the view triggers a fresh
        // load.
        requestLoadNetworkSettings();

        // Retaining the instance keeps fields such as adapter across configuration changes, while
        // the views are inflated again.
        setRetainInstance(true);

        return view;
    }

    private void setupUIComponents() {
        toolbar.setNavigationIcon(R.drawable.nav_menu);
        // Inflating with a null parent means the custom layout's root layout_* attributes are not
        // applied inside the toolbar.
        toolbar.addView(LayoutInflater.from(getActivity()).inflate(R.layout.ts_view_toolbar_custom, null));
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is only requested when the host is a TSHomeActivity; with any other
                // host the tap does nothing.
                if (getActivity() instanceof TSHomeActivity) {
                    ((TSHomeActivity) getActivity()).requestShowDrawer();
                }
            }
        });

        bucketRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reruns the whole chain: settings first, then buckets.
                        requestLoadNetworkSettings();
                        Log.e("Bucket Refresh View Gets Called!!!");
                    }
                });
    }

    @Override
    public boolean onBackButtonPressed(boolean popTopChildFragment) {
        boolean status = false;

        if (adapter != null) {
            int itemIndex = bucketPager.getCurrentItem();

            // With no buckets getCount is 0, so this range check skips delegation and the press is
            // reported unhandled.
            if (itemIndex > -1 && itemIndex < adapter.getCount()) {
                Fragment fragment = adapter.getItem(bucketPager.getCurrentItem());

                if (fragment instanceof TSFragmentX) {
                    status = ((TSFragmentX) fragment).onBackButtonPressed(popTopChildFragment);
                }

                // Whatever the child returned, a page whose child back stack is empty never claims
                // the press.
                if (fragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
                    status = false;
                }
            }
        }
        return status;
    }

    private void requestLoadNetworkSettings() {
        startRefreshing();
        TaskContextManager.getInstance().loadNetworkSettings(getActivity(), new TaskContextManager.NetworkSettingsContextListener() {
            @Override
            public void onNetworkSettingsLoadSuccess(TSNetworkSettings networkSettings) {
                requestLoadBuckets();
            }

            @Override
            public void onNetworkSettingsLoadFailed(Exception e) {
                // The spinner stops here, so it stays off during the bucket load that follows; the
                // bucket callbacks stop it again anyway.
                stopRefreshing();
                requestLoadBuckets();
                // A null exception message is concatenated as the text "null".
                Utils.showToastOnMainThread(getActivity(),"Network Settings " + e.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    private void requestLoadBuckets() {
        TaskContextManager.getInstance().loadBuckets(getActivity(), new TaskContextManager.BucketContextListener() {
            @Override
            public void onBucketLoadSuccess(BucketCollection buckets) {
                // A null exception marks success, so an empty list leads to the "no buckets"
                // message instead of the no-internet one.
                setupTabs(buckets.buckets, null);
                stopRefreshing();
            }

            @Override
            public void onBucketLoadFailed(Exception e) {
                // On failure, an empty list together with the exception makes setupEmptyView show
                // the no-internet state.
                setupTabs(new ArrayList<ABucket>(), e);
                stopRefreshing();
                // String.valueOf turns a null message into "null" instead of passing null.
                Utils.showAlertOnMainThread(getActivity(),String.valueOf(e.getMessage()));
            }
        });
    }


    //region -- refreshing
    private void startRefreshing() {
        // Posting runs the change on the UI thread even if the load callbacks arrive elsewhere.
        // Because start and stop are both posted, a start followed by a stop runs in that order.
        bucketRefreshView.post(new Runnable() {
            @Override
            public void run() {
                bucketRefreshView.setRefreshing(true);
            }
        });
    }

    private void stopRefreshing() {
        bucketRefreshView.post(new Runnable() {
            @Override
            public void run() {
                bucketRefreshView.setRefreshing(false);
            }
        });
    }
    //endregion

    //region -- private functions
    private void setupTabs(final ArrayList<ABucket> buckets, final Exception exception) {
        // Callbacks can arrive after the fragment is detached; the update is then dropped.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new adapter is built on each load, so the previous fragment cache is
                    // discarded.
                    adapter = new BucketsAdapter(getChildFragmentManager(), buckets);
                    bucketPager.setAdapter(adapter);
                    // This builds the tabs from the adapter's page titles. It must run before
                    // setupTabIcons, which iterates over those tabs.
                    bucketTabLayout.setupWithViewPager(bucketPager);
                    setupTabIcons(buckets);
                    setupEmptyView(buckets.size(), exception);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At setupTabs(...) of BucketsFragment");
                }
            }
        });
    }

    private void setupEmptyView(int bucketSize, Exception exception) {
        // With buckets, pull-to-refresh is disabled and the toolbar hidden, so this screen offers
        // no further manual reload.
        if (bucketSize > 0) {
            emptyView.setVisibility(View.GONE);

            toolbar.setVisibility(View.GONE);

            bucketRefreshView.setEnabled(false);
            return;
        }

        TextView emptyTxt = (TextView) emptyView.findViewById(R.id.empty_text);
        TextView tutorialTxt = (TextView) emptyView.findViewById(R.id.tutorial_text);
        ImageView icon = (ImageView) emptyView.findViewById(R.id.empty_icon);

        // No exception with zero buckets means the load succeeded but returned nothing.
        if (exception == null) {
            emptyTxt.setText(R.string.bucket_empty_msg);
            icon.setImageResource(R.drawable.ic_empty_ts);
        } else {
            emptyTxt.setText(R.string.no_internet_empty_msg);
            icon.setImageResource(R.drawable.ic_no_internet_ts);
        }

        // Each empty state replaces the previous listener, so only one is ever attached.
        tutorialTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToast(getActivity(), getString(R.string.construction_msg), Toast.LENGTH_SHORT);
            }
        });

        emptyView.setVisibility(View.VISIBLE);

        toolbar.setVisibility(View.VISIBLE);

        bucketRefreshView.setEnabled(true);
    }

    private void setupTabIcons(ArrayList<ABucket> buckets) {

        // Tab i is paired with buckets.get(i); the counts match because the tabs were created from
        // an adapter over this same list.
        for (int i = 0; i < bucketTabLayout.getTabCount(); i++) {
            int imgRes = R.drawable.ic_favorite_selector; // by default we use a favorite icon

            switch (buckets.get(i).bucketType) {
                case ABucket.QUEUE:
                    imgRes = R.drawable.ic_tab_queue_ts;
                    break;

                case ABucket.TODO:
                    imgRes = R.drawable.ic_tab_todo_ts;
                    break;

            }

            bucketTabLayout.getTabAt(i).setIcon(imgRes);
        }
    }

    /**
     * Needs a completed bucket load, because adapter stays null until setupTabs runs.
     */
    public void requestSearchedTask(ATSSearchedTask searchedTask) {
        ArrayList<ABucket> buckets = adapter.getBuckets();
        int bucketIndex = -1;

        for (int i = 0; i < buckets.size(); i ++) {
            ABucket bucket = buckets.get(i);

            // Buckets are matched by id equality, so each bucket id must be non-null.
            if (bucket.id.equals(searchedTask.getBucket().id)) {
                bucketIndex = i;
                break;
            }
        }

        // A task whose bucket is not in the current list is ignored.
        if (bucketIndex != -1) {
            if (bucketIndex != bucketPager.getCurrentItem()) {
                bucketPager.setCurrentItem(bucketIndex);
            }

            // After the switch above, the current item equals bucketIndex, so this fetches the
            // matched bucket's fragment.
            Fragment fragment = adapter.getItem(bucketPager.getCurrentItem());
            if (fragment instanceof BundleListFragment) {
                ((BundleListFragment)fragment).openSearchedTask(searchedTask);
            } else if (fragment instanceof PointListFragment) {
                ((PointListFragment)fragment).openSearchedTask(searchedTask);
            }

        }
    }
    //endregion
}
