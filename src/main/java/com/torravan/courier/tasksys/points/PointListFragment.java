/*
 * Shows the points of one bundle in a scrolling list, either a single bundle given through
 * setBundle or, for a bucket given through setBucket, the bundle chosen in a spinner of groups
 * built with ABundleDateGroup. Bundles come from TaskContextManager through requestPointList and
 * bundleLoadSuccessOperation, then setupGroupList fills the spinner, and each selection calls
 * setupList, which rebuilds the adapter, empty view, header and any map child. While the view
 * exists the fragment is a TaskContextManager listener, so bundle changes rebuild the groups or
 * list and task changes only redraw rows. Tapping a point opens ATSCombinedTaskFragment as a child
 * screen; setBucket or setBundle must be called before the view is created.
 */
package com.torravan.courier.tasksys.points;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.customwidget.LinearLayoutManagerX;
import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.customwidget.SwipeRefreshLayoutX;
import com.torravan.common.manager.TSFragmentX;
import com.torravan.common.model.AGeoPosition;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.group.tasksys.ABundleDateGroup;
import com.torravan.common.model.group.tasksys.ATSGroup;
import com.torravan.common.model.job.filter.tasksys.AFilter;
import com.torravan.common.model.job.filter.tasksys.AFilterManager;
import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.scanner.status.BtScannerStatusLayout;
import com.torravan.courier.tasksys.bundles.MergedBundleListFragment;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.context.updates.ABucketUpdate;
import com.torravan.courier.tasksys.context.updates.ABundleReplace;
import com.torravan.courier.tasksys.context.updates.ABundleUpdate;
import com.torravan.courier.tasksys.context.updates.ATaskReplace;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.tasksys.map.TSMapFragment;
import com.torravan.courier.tasksys.tasks.ATSCombinedTaskFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class PointListFragment extends TSFragmentX implements TaskContextManager.TaskContextManagerListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerViewX pointList;
    private PointListAdapter adapter;
    private LinearLayoutManagerX pointLayoutManager;
    private SwipeRefreshLayoutX pointRefreshView;
    private Spinner groupList;
    /**
     * Rebuilt on each setupGroupList call and shared with the spinner adapter, so the group
     * objects change identity on every reload.
     */
    private ArrayList<ATSGroup> groupData;
    private TextView title;
    /**
     * Last spinner choice, kept across reloads so setLastKnownGroupSelected can restore it by
     * group name.
     */
    private ATSGroup lastKnownGroup;
    private ABucket bucket;
    /**
     * Error handed from setupGroupList to setupList on each spinner selection, where it picks the
     * empty view's message.
     */
    private Exception groupSetupException;
    private Toolbar toolbar;

    private LinearLayout headerInfo;

    private ABundle bundle;
    /**
     * Set only by setBundle; when true the fragment shows that one bundle with no spinner or
     * header, and bucket may be unset.
     */
    private boolean singleBundleView;

    /**
     * Read once in onViewCreated and cleared there, so the child task screen opens for it only
     * once.
     */
    private APoint preSelectedPoint;
    private ATSTask preSelectedTask;

    private View missionsView;
    private View completedView;
    private View emptyView;

    private AFilterManager filterManager;

    private BtScannerStatusLayout scannerStatusLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it survives view recreation.
        filterManager = new AFilterManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_fragment_point, container, false);
        emptyView = view.findViewById(R.id.ts_empty_view);
        headerInfo = view.findViewById(R.id.header_info);
        missionsView = view.findViewById(R.id.total_missions);
        completedView = view.findViewById(R.id.completed_points);
        pointList = view.findViewById(R.id.point_list);
        pointRefreshView = view.findViewById(R.id.point_refresh_view);
        groupList = view.findViewById(R.id.group_list);
        title = view.findViewById(R.id.point_list_title);
        toolbar = view.findViewById(R.id.toolbar);
        scannerStatusLayout = view.findViewById(R.id.scanner_info);

        // setupComponents reads bucket or bundle, so setBucket or setBundle must have run before
        // the view is created.
        setupComponents();
        setupListeners();
        // Paired with the unregister in onDestroyView, so change callbacks only arrive while the
        // views they touch exist.
        TaskContextManager.getInstance().registerListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network state can change while paused, so the empty view's message is rebuilt on each
        // resume.
        refreshEmptyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (preSelectedPoint != null) {
            // Posted so it runs after the view is laid out; in single bundle view setupList has
            // already built the adapter on this thread, which scrollToPoint needs.
            view.post(new Runnable() {
                @Override
                public void run() {
                    scrollToPoint(preSelectedPoint);
                    // Uses the bundle field, so a preselected point works with the bundle given
                    // through setBundle.
                    performItemClick(bundle, preSelectedPoint, preSelectedTask);
                    preSelectedPoint = null;
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        requestPointList(bucket, true);
        Log.e("Point Refresh View Gets Called!!!");
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
        super.onNetConnected(isRegistrationCall);
        // A reconnect that is not a registration call reloads the list, here with a forced
        // refresh.
        if (!isRegistrationCall)
            onRefresh();
    }

    @Override
    public void onNetDisconnected(boolean isRegistrationCall) {
        super.onNetDisconnected(isRegistrationCall);
    }

    /**
     * Returns false without doing anything when the fragment is not resumed, so the caller can
     * handle the search another way.
     */
    public boolean openSearchedTask(ATSSearchedTask searchedTask) {
        boolean status = isResumed();
        if (status) {
            onBackButtonPressed(true);
            selectSearchedGroup(searchedTask);
            performItemClick(searchedTask.getBundle(), searchedTask.getPoint(), searchedTask.getTask());
        }
        return status;
    }

    /**
     * Selects the first group that reports the task's bundle as a member; if no group matches, the
     * selection stays as it was.
     */
    private void selectSearchedGroup(ATSSearchedTask searchedTask) {
        SpinnerAdapter adapter = groupList.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ATSGroup group = (ATSGroup) adapter.getItem(i);
                if (group.objectBelongToGroup(searchedTask.getBundle())) {
                    groupList.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * The map becomes a child fragment, and its toolbar icon flips to a list icon; the back stack
     * listener in setupListeners flips it back once the child stack empties.
     */
    public void openMapRequest() {
        toolbar.getMenu().findItem(R.id.action_map).setIcon(R.drawable.nav_list_view);
        TSMapFragment mapFragment = ((TSHomeActivity) getActivity()).requestMapFragment();

        if (adapter != null) {
            mapFragment.setPoints(adapter.getPoints());
            mapFragment.setSelectedBundle(adapter.getBundle());
        }
        else {
            // Before any list is built the map gets an empty point list and a blank bundle.
            mapFragment.setPoints(new ArrayList<APoint>());
            mapFragment.setSelectedBundle(new ABundle());
        }
        mapFragment.setListener(new TSMapFragment.TSMapFragmentListener() {
            @Override
            public void onPointSelected(ABundle bundle, APoint point) {
                // A map tap opens the same task screen as a list tap, with no task preselected.
                performItemClick(bundle, point, null);
            }
        });

        requestAddChildFragment(R.id.list_content, mapFragment);
    }

    /**
     * Pushes points only to a map fragment that is currently a child of this fragment, so a map
     * owned by another screen is left alone.
     */
    public void updateMapRequest(ArrayList<APoint> points) {
        TSMapFragment mapFragment = ((TSHomeActivity) getActivity()).getMapFragment();
        if (mapFragment != null && mapFragment.getParentFragment() != null && mapFragment.getParentFragment().equals(this))
            mapFragment.requestMapUpdate(new ArrayList<ABundle>(), points);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TaskContextManager.getInstance().unregisterListener(this);
    }

    private void setupComponents() {
        toolbar.inflateMenu(R.menu.ts_home_menu_navbar);
        scannerStatusLayout.registerBTService(BTServiceManager.getInstance());
        // Kept in a field because scrollToActivePoint needs scrollToPositionWithOffset on this
        // manager.
        pointLayoutManager = new LinearLayoutManagerX(getActivity());
        pointList.setLayoutManager(pointLayoutManager);

        if (singleBundleView) {
            title.setText(bundle.quickReferenceId);
            toolbar.setNavigationIcon(R.drawable.nav_back);
            groupList.setVisibility(View.GONE);
            headerInfo.setVisibility(View.GONE);
            // In single bundle view the list is built at once from the given bundle, without a
            // load.
            setupList(bundle, null);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.nav_menu);
            // A loaded bucket builds its groups straight from its cached bundles, with no request.
            if (bucket.isLoaded())
                setupGroupList(null);
            else {
                // Force a refresh only when the bucket is not synced yet
                requestPointList(bucket, !bucket.isSynced());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int id = item.getItemId();
        switch(id) {
            case R.id.action_map:
                // The map item toggles: with the map showing it goes back through the map's own
                // back handling, otherwise it opens the map.
                if (((TSHomeActivity) getActivity()).isMapVisible())
                    ((TSHomeActivity) getActivity()).getMapFragment().onBackButtonPressed();
                else
                    openMapRequest();
                result = true;
                break;
            case R.id.action_search:
                if (getActivity() instanceof TSHomeActivity)
                    ((TSHomeActivity) getActivity()).requestGlobalSearch();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupHeader(ABundle bundle) {
        // The header is hidden in single bundle view, so it is only filled for a bucket; for 3
        // completed of 8 points the second box reads "3/8".
        if (bundle != null && !singleBundleView) {
            setupTextValue(getString(R.string.missions), String.valueOf(bundle.subMissions.size()), missionsView);
            setupTextValue(getString(R.string.passed), bundle.getCompletedPoints() + "/" + (bundle.points.size()), completedView);
        }
    }

    private void setupTextValue(String titleTxt, String valueTxt, View view) {
        TextView title = view.findViewById(R.id.title);
        TextView value = view.findViewById(R.id.value);
        title.setText(titleTxt);
        value.setText(valueTxt);
    }

    private void refreshEmptyView() {
        // Connected gives a null error and the bucket's own empty message; offline passes a
        // connection error, which switches the empty view to the no-internet text and icon.
        setupEmptyView(Utils.isNetworkConnected(getContext(), false)? null :  JResponseError.getNetConnectionError(getContext()));
    }

    private void setupEmptyView(Exception error) {
        TextView emptyTxt = emptyView.findViewById(R.id.empty_text);
        TextView tutorialTxt = emptyView.findViewById(R.id.tutorial_text);
        ImageView icon = emptyView.findViewById(R.id.empty_icon);
        icon.setImageResource(R.drawable.ic_empty_ts);
        // With no bucket set, the generic no-points text is used whatever the error is.
        if (bucket == null)
            emptyTxt.setText(R.string.no_points_available);
        else {
            if (error == null)
                emptyTxt.setText(bucket.getEmptyMsg(getActivity()));
            else {
                emptyTxt.setText(R.string.no_internet_empty_msg);
                icon.setImageResource(R.drawable.ic_no_internet_ts);
            }
        }
        tutorialTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToast(getActivity(), getString(R.string.construction_msg), Toast.LENGTH_SHORT);
            }
        });
        // The list shows this view by itself when its adapter has no items.
        pointList.setEmptyView(emptyView);
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon set in setupComponents decides the action: back in single
                // bundle view, the drawer otherwise.
                if (singleBundleView)
                    onBackButtonPressed(false);
                else if (getActivity() instanceof TSHomeActivity)
                    ((TSHomeActivity) getActivity()).requestShowDrawer();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });

        pointRefreshView.setOnRefreshListener(this);

        groupList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lastKnownGroup = (ATSGroup) groupList.getAdapter().getItem(position);
                // With no bundles the only group is the placeholder from setupGroupList, so its
                // identifier is shown directly as an empty bundle instead of running a filter over
                // an empty list.
                if (getBundles().isEmpty())
                    setupList((ABundle) lastKnownGroup.getIdentifier(), groupSetupException);
                else
                    setupList(lastKnownGroup.getFilter(), groupSetupException);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        missionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sub-missions open as a merged bundle list; a bundle without them, or no list
                // yet, shows an alert instead.
                if(adapter != null && adapter.getBundle().subMissions.size()>0) {
                    MergedBundleListFragment fragment = new MergedBundleListFragment();
                    fragment.setBundleIDs(adapter.getBundle().subMissions);
                    requestAddChildFragment(R.id.contents, fragment);
                }else{
                    Utils.alert(getActivity(), getString(R.string.no_mission_available));
                }
            }
        });

        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs when the last child, such as the map, is popped, restoring the map icon.
                if (getChildFragmentManager().getBackStackEntryCount() == 0)
                    toolbar.getMenu().findItem(R.id.action_map).setIcon(R.drawable.nav_map);
            }
        });
    }

    private void setupList(AFilter filter, Exception error) {
        // Shows the first bundle the group's filter keeps from the current bundles.
        ABundle bundle = (ABundle) filter.filterContent(getBundles()).get(0);
        setupList(bundle, error);
    }

    private void setupList(final ABundle bundle, final Exception error) {
        // Callers include load callbacks, so the work is moved to the UI thread; with no activity
        // attached nothing is rebuilt.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is made on every call, so any scroll position is lost and
                    // scrollToActivePoint sets a new one.
                    adapter = new PointListAdapter(getActivity(), bundle) {
                        @Override
                        void onItemListener(ABundle bundle, APoint point) {
                            performItemClick(bundle, point, null);
                        }

                        @Override
                        void onDirectionListener(APoint point) {
                            requestOpenDirections(point.point.geoPosition);
                        }
                    };
                    pointList.setAdapter(adapter);
                    if (adapter.getItemCount() > 0 ) {
                        // Posted so the scroll runs after the list has laid out the new adapter.
                        pointList.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToActivePoint();
                            }
                        });
                    }
                    setupEmptyView(error);
                    setupHeader(bundle);
                    // Keeps an open map child in step with the list just shown.
                    updateMapRequest(adapter.getPoints());
                }
            });
        }
    }

    private void performItemClick(ABundle bundle, APoint point, ATSTask preSelectedTask) {
        ATSCombinedTaskFragment fragment = new ATSCombinedTaskFragment();
        fragment.setBundle(bundle);
        fragment.setPoint(point);
        fragment.setPreSelectedTask(preSelectedTask);
        Bundle fBundle = new Bundle();
        // The arguments are 1-based: a point at index 2 of 5 gives current_point 3 and total_point
        // 5; a point missing from the bundle gives index -1, so current_point 0.
        int index = bundle.points.indexOf(point);
        index++;
        fBundle.putInt("current_point", index);
        fBundle.putInt("total_point", bundle.points.size());
        fragment.setArguments(fBundle);
        requestAddChildFragment(R.id.contents, fragment);
    }

    private void setupGroupList(Exception error) {
        // Groups are recomputed from getBundles, not from any list passed by a load callback.
        groupData = ATSGroup.createGroups(getBundles(), ABundleDateGroup.class);
        groupSetupException = error;
        // A placeholder group around an empty bundle keeps the spinner from being empty. This lets
        // a selection, and so setupList and the empty view, still happen when the bucket has no
        // bundles. Built from no JSON, so it gets the defaults (no points, today's date).
        if (groupData.size() == 0)
            groupData.add(new ABundleDateGroup(new ABundle(null)));

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // The screen may have closed since this was posted.
                    if (getActivity() == null)
                        return;
                    // Built with a reference to groupData, so the spinner shows whatever that list
                    // holds at draw time.
                    ArrayAdapter<ATSGroup> groupAdapter = new ArrayAdapter<ATSGroup>(getActivity(), android.R.layout.simple_dropdown_item_1line, groupData) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View vu = super.getView(position, convertView, parent);
                            TextView tv = (TextView) vu;
                            updateText(tv, getItem(position));
                            // The closed spinner sits on the toolbar and uses white text; the
                            // dropdown rows instead get a white background.
                            tv.setTextColor(Color.WHITE);
                            return vu;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View vu = super.getDropDownView(position, convertView, parent);
                            updateText((TextView) vu, getItem(position));
                            vu.setBackgroundColor(Color.WHITE);
                            return vu;
                        }

                        private void updateText(TextView tv, ATSGroup group) {
                            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                            tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                            tv.setText(group.getGroupName());
                        }
                    };
                    groupList.setAdapter(groupAdapter);
                    setLastKnownGroupSelected(groupAdapter);
                }
            });
        }
    }

    /**
     * Groups are rebuilt on each reload, so the old choice is matched by name, not identity. A
     * match at position 0, or none at all, leaves the spinner's current selection as it is.
     */
    private void setLastKnownGroupSelected(ArrayAdapter<ATSGroup> groupAdapter) {
        if (lastKnownGroup != null) {
            int index = -1;
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                ATSGroup group = groupAdapter.getItem(i);
                if (lastKnownGroup.getGroupName().equals(group.getGroupName())) {
                    index = i;
                    break;
                }
            }
            if (index > 0)
                groupList.setSelection(index);
        }
    }

    /**
     * Finds the first point that reports isAvailableAndActive and puts it at the top of the list.
     * If that point is first, or none is active, nothing scrolls and false is returned.
     */
    private boolean scrollToActivePoint() {
        ArrayList<APoint> points = adapter.getPoints();
        int index = -1;
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).isAvailableAndActive()) {
                index = i;
                break;
            }
        }

        boolean result;
        if (index > 0) {
            pointLayoutManager.scrollToPositionWithOffset(index, 0);
            result = true;
        }
        else
            result = false;
        return result;
    }

    /**
     * A point no longer in the adapter, for example after its bundle was replaced, shows a toast
     * instead of scrolling.
     */
    private boolean scrollToPoint(APoint point) {
        boolean result = false;
        int index = adapter.getPoints().indexOf(point);
        if (index >= 0) {
            pointList.scrollToPosition(index);
            result = true;
        }
        else
            Utils.showToastOnMainThread(getActivity(), getString(R.string.selected_point_updated), Toast.LENGTH_SHORT);
        return result;
    }

    private void requestOpenDirections(AGeoPosition position) {
        // For a position at lat 52.5 and lng 13.4 this builds "google.navigation:q=52.5,13.4" for
        // turn-by-turn navigation.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + position.lat + "," + position.lng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // Checking resolveActivity first keeps startActivity from throwing when Google Maps is not
        // installed.
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(mapIntent);
        } else {
            Utils.showToast(getActivity(), getString(R.string.map_app_not_found), Toast.LENGTH_SHORT);
        }
    }

    private void requestPointList(ABucket bucket, final boolean forceRefresh) {
        // The indicator is stopped by one of the callbacks below.
        pointRefreshView.startRefreshing();
        TaskContextManager.getInstance().loadBundles(getActivity(), bucket, forceRefresh, new TaskContextManager.BundleContextListener() {

            @Override
            public void onBundleRemoteLoadSuccess(ArrayList<ABundle> bundles) {
                // The remote result is the last word of a load, so the indicator always stops
                // here.
                bundleLoadSuccessOperation(bundles);
                pointRefreshView.stopRefreshing();
            }

            @Override
            public void onBundleLoadSuccess(ArrayList<ABundle> bundles) {
                bundleLoadSuccessOperation(bundles);
                // A forced refresh keeps the indicator running after this result, leaving
                // onBundleRemoteLoadSuccess or onBundleLoadFailed to stop it.
                if (!forceRefresh)
                    pointRefreshView.stopRefreshing();
            }

            @Override
            public void onBundleLoadFailed(final Exception e) {
                // The toast is shown on the main thread, and the empty view is rebuilt there with
                // the error, so an offline failure shows the no-internet text.
                Utils.showToastOnMainThread(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupEmptyView(e);
                        }
                    });
                }
                pointRefreshView.stopRefreshing();
            }
        });
    }

    private void bundleLoadSuccessOperation(ArrayList<ABundle> bundles) {
        // In single bundle view the fresh list is searched by bundleId; a bundle that is gone
        // closes the screen, a found one replaces the held copy and rebuilds the list.
        if (singleBundleView) {
            ABundle bundleFound = null;
            for (ABundle newBundle : bundles) {
                if (newBundle.bundleId.equals(bundle.bundleId)) {
                    bundleFound = newBundle;
                    break;
                }
            }
            if (bundleFound == null)
                onBackButtonPressed(false);
            else {
                this.bundle = bundleFound;
                setupList(this.bundle, null);
            }
        }
        else
            setupGroupList(null);
    }

    private void notifyPointInfoChanged() {
        if (getActivity() != null ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only redraws the existing rows; the adapter and its bundle are kept.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private ArrayList<ABundle> getBundles() {
        ArrayList<ABundle> list;
        if (singleBundleView) {
            // A new one-item list each call, so callers may change it without touching any bucket.
            list = new ArrayList<>();
            list.add(bundle);
        }
        else {
            list = bucket.getBundles();
        }
        return list;
    }

    public void setBucket(ABucket bucket) {
        this.bucket = bucket;
    }

    public void setBundle(ABundle bundle){
        this.bundle = bundle;
        // Switches the fragment to single bundle view; it has to be called before the view is
        // created to take effect.
        this.singleBundleView = true;
    }

    @Override
    public void deletedBundles(ArrayList<ABucketUpdate> bucketUpdates) {
        // In single bundle view a deletion of the shown bundle closes the screen; otherwise any
        // update for this bucket rebuilds the groups once per batch.
        if (singleBundleView) {
            for (ABucketUpdate aBucketUpdate : bucketUpdates) {
                if (aBucketUpdate.getBundle().equals(bundle)) {
                    onBackButtonPressed(false);
                    break;
                }
            }
        }
        else {
            for (ABucketUpdate aBucketUpdate : bucketUpdates) {
                if (aBucketUpdate.getBucket().equals(bucket)) {
                    setupGroupList(null);
                    break;
                }
            }
        }
    }

    @Override
    public void updatedBundles(ArrayList<ABundleReplace> bundleReplaces) {
        // A replace of the shown bundle swaps in the new copy; in bucket view the groups are
        // rebuilt for every batch without checking the bucket.
        if (singleBundleView) {
            for (ABundleReplace aBundleReplace : bundleReplaces) {
                if (aBundleReplace.getOldBucketUpdate().getBundle().equals(bundle)) {
                    this.bundle = aBundleReplace.getNewBuckeUpdate().getBundle();
                    setupList(this.bundle, null);
                    break;
                }
            }
        }
        else
            setupGroupList(null);
    }

    @Override
    public void addedBundles(ArrayList<ABucketUpdate> bucketUpdates) {
        // Single bundle view ignores added bundles.
        if (!singleBundleView) {
            for (ABucketUpdate aBucketUpdate : bucketUpdates) {
                if (aBucketUpdate.getBucket().equals(bucket)) {
                    setupGroupList(null);
                    break;
                }
            }
        }
    }

    @Override
    public void deletedTasks(ArrayList<ABundleUpdate> bundleUpdates) {
        for (ABundleUpdate aBundleUpdate : bundleUpdates) {
            // Only a change to the bundle the adapter shows triggers a redraw, and only once per
            // batch; before any list exists nothing happens.
            if (adapter != null && aBundleUpdate.getBundle().equals(adapter.getBundle())) {
                notifyPointInfoChanged();
                break;
            }
        }
    }

    @Override
    public void updatedTasks(ArrayList<ATaskReplace> taskReplaces) {

    }

    @Override
    public void addedTasks(ArrayList<ABundleUpdate> bundleUpdates) {
        for (ABundleUpdate aBundleUpdate : bundleUpdates) {
            if (adapter != null && aBundleUpdate.getBundle().equals(adapter.getBundle())) {
                notifyPointInfoChanged();
                break;
            }
        }
    }

    @Override
    public void updateProcessingStatus(ABundleUpdate aBundleUpdate) {
        // Same check as for added and deleted tasks, for a single bundle's processing status.
        if(adapter != null && aBundleUpdate.getBundle().equals(adapter.getBundle())) {
            notifyPointInfoChanged();
        }
    }

    /**
     * Must be set before the view is created, since onViewCreated reads it once.
     */
    public void setPreSelectedPoint(APoint preSelectedPoint) {
        this.preSelectedPoint = preSelectedPoint;
    }

    /**
     * Passed to the task screen only together with a preselected point.
     */
    public void setPreSelectedTask(ATSTask preSelectedTask) {
        this.preSelectedTask = preSelectedTask;
    }
}
