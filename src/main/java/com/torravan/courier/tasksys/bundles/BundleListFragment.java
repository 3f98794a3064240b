/*
 * Shows the bundles of one bucket as a scrollable list, narrowed by a spinner of groups built with
 * ABundleDateGroup. When the view is created, the list either uses the bucket's bundles already in
 * memory or asks TaskContextManager to load them; each result rebuilds the spinner, and picking a
 * group filters the bucket's bundles into a fresh BundleListAdapter. Tapping a bundle opens a
 * PointListFragment as a child, tapping an action runs a CourierTaskActionMap, and an optional
 * child map fragment is kept fed with the same bundle list. setBucket must be called before the
 * view is created, because setupComponents reads the bucket straight away.
 */
package com.torravan.courier.tasksys.bundles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.customwidget.LinearLayoutManagerX;
import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.customwidget.SwipeRefreshLayoutX;
import com.torravan.common.manager.TSFragmentX;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.group.tasksys.ABundleDateGroup;
import com.torravan.common.model.group.tasksys.ATSGroup;
import com.torravan.common.model.job.filter.tasksys.AFilter;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.scanner.status.BtScannerStatusLayout;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.context.updates.ABucketUpdate;
import com.torravan.courier.tasksys.context.updates.ABundleReplace;
import com.torravan.courier.tasksys.context.updates.ABundleUpdate;
import com.torravan.courier.tasksys.context.updates.ATaskReplace;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.tasksys.map.TSMapFragment;
import com.torravan.courier.tasksys.points.PointListFragment;
import com.torravan.courier.tasksys.tasks.actions.map.courier.CourierTaskActionMap;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Acts as its own listener for task-context changes, action results and swipe-to-refresh. It is
 * registered with TaskContextManager in onCreateView and unregistered in onDestroyView.
 */
public class BundleListFragment extends TSFragmentX implements TaskContextManager.TaskContextManagerListener, CourierTaskActionMap.CourierTaskActionMapListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Has no default value; every load, filter and empty message reads it, so a null bucket fails
     * as soon as the view is built.
     */
    private ABucket bucket;

    private View emptyView;
    private RecyclerViewX bundleList;
    private SwipeRefreshLayoutX bundleRefreshView;
    private Spinner groupList;
    /**
     * Replaced on each setupGroupList call, then handed to a new spinner adapter on the UI thread.
     */
    private ArrayList<ATSGroup> groupData;
    private LinearLayoutManagerX bundleLayoutManager;
    private BundleListAdapter adapter;
    /**
     * Remembers the chosen group across spinner rebuilds, so after a data change the same group
     * can be picked again by name.
     */
    private ATSGroup lastKnownGroup;
    private BtScannerStatusLayout scannerStatusLayout;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ts_fragment_bundle, container, false);

        emptyView = v.findViewById(R.id.ts_empty_view);
        bundleList = (RecyclerViewX) v.findViewById(R.id.bundle_list);
        bundleRefreshView = (SwipeRefreshLayoutX) v.findViewById(R.id.bundle_refresh_view);
        groupList = (Spinner) v.findViewById(R.id.group_list);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        scannerStatusLayout = (BtScannerStatusLayout) v.findViewById(R.id.scanner_info);

        // Both setup steps use the views found above, so they must run after these lookups.
        setupComponents();
        setupListeners();

        // From here until onDestroyView, every bundle or task change reported by the manager
        // rebuilds the group spinner.
        TaskContextManager.getInstance().registerListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checks connectivity on each resume, so the empty view shows the offline message
        // whenever the network is down.
        refreshEmptyView();
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh always forces a reload of the current bucket.
        requestBundleList(bucket, true);
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
        super.onNetConnected(isRegistrationCall);

        // Reloads only for a connect event that is not flagged as a registration call, so that
        // notification does not also start a forced load.
        if (!isRegistrationCall) {
            onRefresh();
        }
    }

    @Override
    public void onNetDisconnected(boolean isRegistrationCall) {
        super.onNetDisconnected(isRegistrationCall);
    }

    /*
        Public interface to open a specific searched Task
     */

    public boolean openSearchedTask(ATSSearchedTask searchedTask) {
        // Works only while this fragment is resumed; otherwise nothing changes and false is
        // returned so the caller knows the request was refused. When accepted, it calls
        // onBackButtonPressed(true), selects the group holding the bundle, and opens the point
        // list with the searched point and task preselected.
        boolean accepted = isResumed();
        if (accepted) {
            onBackButtonPressed(true);
            selectSearchedGroup(searchedTask);
            performBundleClick(searchedTask.getBundle(), searchedTask.getPoint(), searchedTask.getTask());
        }
        return accepted;
    }

    private void selectSearchedGroup(ATSSearchedTask searchedTask) {
        SpinnerAdapter spinnerAdapter = groupList.getAdapter();
        if (spinnerAdapter != null) {
            // The first group whose check accepts the bundle is selected; if no group matches, the
            // spinner keeps its current selection.
            for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                ATSGroup group = (ATSGroup) spinnerAdapter.getItem(i);
                if (group.objectBelongToGroup(searchedTask.getBundle())) {
                    groupList.setSelection(i);
                    break;
                }
            }
        }
    }

    /*
        Map Public Interface
     */
    public void openMapRequest() {
        // Switches the toolbar icon to the list symbol while the map is shown; the back-stack
        // listener in setupListeners sets it back to the map icon.
        toolbar.getMenu().findItem(R.id.action_map).setIcon(R.drawable.nav_list_view);

        TSMapFragment mapFragment = ((TSHomeActivity)getActivity()).requestMapFragment();
        // Passes an empty list if no bundle adapter has been built yet, so the map never gets
        // null.
        mapFragment.setBundles((adapter != null)? adapter.getBundles() : new ArrayList<ABundle>());
        mapFragment.setListener(new TSMapFragment.TSMapFragmentListener() {

            @Override
            public void onPointSelected(ABundle bundle, APoint point) {
                performBundleClick(bundle, point, null);
            }
        });

        requestAddChildFragment(R.id.list_content, mapFragment); // when a map is requested, add a child one
    }

    public void updateMapRequest(ArrayList<ABundle> bundles) {
        TSMapFragment mapFragment = ((TSHomeActivity)getActivity()).getMapFragment();
        // Pushes the update only when the map is currently a child of this fragment, so a map
        // opened elsewhere is left alone.
        if (mapFragment != null
                && mapFragment.getParentFragment() != null
                && mapFragment.getParentFragment().equals(this)) {

            // Only bundles are sent; the point list is always empty here.
            mapFragment.requestMapUpdate(bundles, new ArrayList<APoint>());
        }
    }

    /*
        Menu Items
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_map:
                // The map button toggles: if the map is visible, its own back handling closes it;
                // otherwise a new map is opened.
                if (((TSHomeActivity)getActivity()).isMapVisible()) {
                    ((TSHomeActivity)getActivity()).getMapFragment().onBackButtonPressed();
                } else {
                    openMapRequest();
                }
                break;

            case R.id.action_search:
                if (getActivity() instanceof TSHomeActivity) {
                    ((TSHomeActivity) getActivity()).requestGlobalSearch();
                }
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        TaskContextManager.getInstance().unregisterListener(this);
    }

    private void setupComponents() {
        toolbar.setNavigationIcon(R.drawable.nav_menu);
        toolbar.inflateMenu(R.menu.ts_home_menu_navbar);

        scannerStatusLayout.registerBTService(BTServiceManager.getInstance());

        bundleLayoutManager = new LinearLayoutManagerX(getActivity());
        bundleList.setLayoutManager(bundleLayoutManager);

        // A loaded bucket builds the groups at once from memory. Otherwise a load starts, and it
        // is forced only when the bucket is not yet synced.
        if (bucket.isLoaded()) {
            setupGroupList(bucket.getBundles(), null);
        } else {
            requestBundleList(bucket, !bucket.isSynced());
        }
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof TSHomeActivity) {
                    ((TSHomeActivity) getActivity()).requestShowDrawer();
                }
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        bundleRefreshView.setOnRefreshListener(this);

        groupList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection filters the bucket's full bundle list again, not the list that
                // was last passed to setupGroupList.
                lastKnownGroup = (ATSGroup) groupList.getAdapter().getItem(position);
                setupList(lastKnownGroup.getFilter(), null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of zero means every child (map or point list) has been popped, so the
                // map icon is restored.
                if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    toolbar.getMenu().findItem(R.id.action_map).setIcon(R.drawable.nav_map);
                }
            }
        });
    }

    private void setupGroupList(final ArrayList<ABundle> bundles, final Exception error) {
        // The groups are computed before posting. Widget work goes through runOnUiThread because
        // this method is also called from TaskContextManager callbacks.
        groupData = ATSGroup.createGroups(bundles, ABundleDateGroup.class);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because the fragment may detach between
                    // posting and running.
                    if (getActivity() != null) {
                        ArrayAdapter<ATSGroup> spinnerAdapter = new ArrayAdapter<ATSGroup>(getActivity(), android.R.layout.simple_dropdown_item_1line, groupData) {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View vv = super.getView(position, convertView, parent);
                                TextView tv = (TextView) vv;

                                updateText(tv, getItem(position));

                                // The closed spinner shows white text on the toolbar, while
                                // dropdown rows get a white background instead.
                                tv.setTextColor(Color.WHITE);
                                return vv;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View vv = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) vv;

                                updateText(tv, getItem(position));

                                vv.setBackgroundColor(Color.WHITE);
                                return vv;
                            }

                            // Shared by both row kinds so the closed view and the dropdown show
                            // the same bold, medium-sized group name.
                            private void updateText(TextView tv, ATSGroup tsGroup) {
                                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                                tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                                tv.setText(tsGroup.getGroupName());
                            }
                        };

                        groupList.setAdapter(spinnerAdapter);

                        // With no groups, the spinner never reports a selection and onItemSelected
                        // never runs, so the empty list and any load error are applied directly.
                        if (spinnerAdapter.getCount() == 0) {
                            setupList(new ArrayList<ABundle>(), error); // initialise with an empty list; no bundles, no group
                        } else {
                            // Otherwise the previous group is chosen again; the listener then
                            // rebuilds the bundle list for it.
                            setLastKnownGroupSelected(spinnerAdapter);
                        }
                    }
                }
            });
        }
    }

    private void setLastKnownGroupSelected(ArrayAdapter<ATSGroup> spinnerAdapter) {
        // Stays -1 when there is no previous group or its name is gone from the new groups.
        int position = -1;
        if (lastKnownGroup != null) {
            for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                ATSGroup grp = spinnerAdapter.getItem(i);
                if (lastKnownGroup.getGroupName().equals(grp.getGroupName())) {
                    position = i;
                    break;
                }
            }

            // Index 0 is skipped because a newly set adapter already starts at its first item. For
            // example, with groups [A, B] and lastKnownGroup named B, position becomes 1 and
            // setSelection(1) runs; if B has vanished, position stays -1 and the first group stays
            // shown.
            if (position > 0) {
                groupList.setSelection(position);
            }
        }
    }

    private void setupList(AFilter filter, final Exception error) {
        // The group filter picks a subset of all bundles currently held by the bucket.
        setupList(filter.filterContent(bucket.getBundles()), error);
    }

    private void setupList(final ArrayList<ABundle> bundles, final Exception error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built on every call instead of updating the old one; its
                    // clicks go back into this fragment.
                    adapter = new BundleListAdapter(getActivity(), bundles) {
                        @Override
                        public void onBundleSelected(ABundle bundle) {
                            performBundleClick(bundle);
                        }

                        @Override
                        public void onActionSelected(ATaskAction action, ABundle bundle) {
                            performActionClick(action, bundle);
                        }
                    };
                    bundleList.setAdapter(adapter);
                    // Keeps any child map showing the same filtered bundles, then resets the empty
                    // view using the given error or null.
                    updateMapRequest(bundles);
                    setupEmptyView(error);
                }
            });
        }
    }

    private void performBundleClick(ABundle bundle) {
        performBundleClick(bundle, null, null);
    }

    /**
     * Builds a new point list for every click; a null point or task means nothing is preselected.
     * It is stacked in R.id.contents, which is a different container from the map's
     * R.id.list_content.
     */
    private void performBundleClick(ABundle bundle, APoint preSelectedPoint, ATSTask preSelectedTask) {
        PointListFragment fragment = new PointListFragment();
        fragment.setBucket(bucket);
        fragment.setBundle(bundle);
        fragment.setPreSelectedPoint(preSelectedPoint);
        fragment.setPreSelectedTask(preSelectedTask);

        requestAddChildFragment(R.id.contents, fragment);
    }

    private void performActionClick(ATaskAction action, ABundle bundle) {
        JSONArray bundleIds = new JSONArray();
        // The action targets only this single bundle's id.
        bundleIds.put(bundle.bundleId);

        // This fragment is passed as the listener, but its onActionCompleted does nothing.
        CourierTaskActionMap map = new CourierTaskActionMap(getActivity(), getParentFragment(), 0, bundleIds, null, this);
        map.request(action);
    }

    private void requestBundleList(ABucket bucket, final boolean forceRefresh) {
        // The refresh indicator stays on until one of the callbacks below stops it.
        bundleRefreshView.startRefreshing();
        TaskContextManager.getInstance().loadBundles(getActivity(), bucket, forceRefresh, new TaskContextManager.BundleContextListener() {
            @Override
            public void onBundleLoadSuccess(ArrayList<ABundle> bundles) {
                setupGroupList(bundles, null);
                // On a forced load, a local success keeps the spinner running until the remote
                // result or a failure arrives. An unforced load stops it right away.
                if (!forceRefresh) {
                    bundleRefreshView.stopRefreshing();
                }
            }

            @Override
            public void onBundleRemoteLoadSuccess(ArrayList<ABundle> bundles) {
                setupGroupList(bundles, null);
                bundleRefreshView.stopRefreshing();
            }

            @Override
            public void onBundleLoadFailed(final Exception e) {
                // The error message is shown as a toast. The empty view then switches to its
                // offline form, because setupEmptyView treats any non-null exception that way.
                Utils.showToastOnMainThread(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupEmptyView(e);
                        }
                    });
                }

                bundleRefreshView.stopRefreshing();
            }
        });
    }

    private void refreshEmptyView() {
        // A missing connection becomes a network error object, so that setupEmptyView shows the
        // offline message.
        Exception e = (Utils.isNetworkConnected(getContext(), false))
                            ? null
                            : JResponseError.getNetConnectionError(getContext());

        setupEmptyView(e);
    }

    private void setupEmptyView(Exception e) {
        TextView emptyTxt = (TextView) emptyView.findViewById(R.id.empty_text);
        TextView tutorialTxt = (TextView) emptyView.findViewById(R.id.tutorial_text);
        ImageView icon = (ImageView) emptyView.findViewById(R.id.empty_icon);

        // A null error shows the bucket's own empty message; any exception, whatever its cause,
        // shows the no-internet text and icon.
        if (e == null) {
            emptyTxt.setText(bucket.getEmptyMsg(getActivity()));
            icon.setImageResource(R.drawable.ic_empty_ts);
        } else {
            emptyTxt.setText(R.string.no_internet_empty_msg);
            icon.setImageResource(R.drawable.ic_no_internet_ts);
        }

        tutorialTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToast(getActivity(), getString(R.string.construction_msg), Toast.LENGTH_SHORT);
            }
        });
        // Attaching the view to the list makes it appear whenever the current adapter holds no
        // bundles.
        bundleList.setEmptyView(emptyView);
    }

    public ABucket getBucket() {
        return bucket;
    }

    public void setBucket(ABucket bucket) {
        this.bucket = bucket;
    }

    private boolean scrollToBundle(ABundle bundle) {
        boolean found = false;
        // Needs the adapter to exist already. The lookup uses ABundle equality; if the bundle is
        // not in the current filtered list, a toast reports it and false is returned.
        int position = adapter.getBundles().indexOf(bundle);
        if (position >= 0) {
            bundleList.scrollToPosition(position);
            found = true;
        } else {
            Utils.showToastOnMainThread(getActivity(), getString(R.string.selected_bundle_has_been_updated), Toast.LENGTH_SHORT);
        }

        return found;
    }

    @Override
    public void deletedBundles(ArrayList<ABucketUpdate> bucketUpdates) {
        // Each change callback ignores the update details it is given and rebuilds the groups from
        // the bucket's current bundles; the last group is then reselected, which filters the list
        // again.
        setupGroupList(bucket.getBundles(), null);
    }

    @Override
    public void updatedBundles(ArrayList<ABundleReplace> bucketUpdates) {
        setupGroupList(bucket.getBundles(), null);
    }

    @Override
    public void addedBundles(ArrayList<ABucketUpdate> bucketUpdates) {
        setupGroupList(bucket.getBundles(), null);
    }

    @Override
    public void deletedTasks(ArrayList<ABundleUpdate> bucketUpdates) {
        setupGroupList(bucket.getBundles(), null);
    }

    @Override
    public void updatedTasks(ArrayList<ATaskReplace> bucketUpdates) {
        setupGroupList(bucket.getBundles(), null);
    }

    @Override
    public void addedTasks(ArrayList<ABundleUpdate> bucketUpdates) {
        setupGroupList(bucket.getBundles(), null);
    }

    @Override
    public void updateProcessingStatus(ABundleUpdate aBundleUpdate) {

    }

    @Override
    public void onActionCompleted() { }

    @Override
    public boolean requestOpenFragment(Fragment fragment) {
        boolean success = false;

        if (getActivity() instanceof TSHomeActivity) {
            TSHomeActivity activity = (TSHomeActivity)getActivity();
            activity.requestAddOnTopFragment(fragment);
            success = true;
        } else {
            success = requestAddChildFragment(R.id.contents, fragment);
        }

        return success;
    }
}
