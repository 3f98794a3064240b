/*
 * Shows the jobs for one dashboard tab category, grouped either by pickup time or by assigned
 * driver, with a companion map, a filter dialog and search. Jobs come from the shared store in
 * JobContextManager: on resume, an incomplete first sync starts a fetch through a static
 * RefreshJobsEvent that all instances share; otherwise the stored jobs are reapplied. Fetch
 * results, single-job updates, removals and filter results all land in filteredJobs, and
 * sortJobsAndGroupUI then picks a grouping, pushes the groups into the list adapter, updates the
 * map and recomputes the tab badges. Search mode starts from a group header click or the filter
 * dialog, and its filtering runs on a worker thread before returning to the UI thread. A user who
 * is not checked in gets the dashboard reset instead of a fetch.
 */
package com.torravan.courier.jobs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.JsonPrimitive;
import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.context.StaticContext;
import com.torravan.common.customwidget.SegmentedButton;
import com.torravan.common.model.group.AGroupBy;
import com.torravan.common.model.group.job.AJobGroup;
import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.filter.AJobCategoryFilter;
import com.torravan.common.model.job.filter.AJobFilter;
import com.torravan.common.model.job.filter.AJobFilterEngine;
import com.torravan.common.model.job.filter.AJobIAResourceFilter;
import com.torravan.common.model.job.filter.AJobPickupDateFilter;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserTab;
import com.torravan.common.model.user.assign.IAssignResourceIdentity;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.context.events.AEvent;
import com.torravan.courier.context.events.AEventInfo;
import com.torravan.courier.context.events.RefreshJobsEvent;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.jobs.adapter.JobAssignedAdapter;
import com.torravan.courier.jobs.adapter.JobListAdapter;
import com.torravan.courier.jobs.adapter.OnJobAdapterListener;
import com.torravan.courier.jobs.dashboard.DashboardFragment;
import com.torravan.courier.jobs.detail.JobDetailFragment;
import com.torravan.courier.jobs.filter.JobFilterDialog;
import com.torravan.courier.jobs.map.JobMapFragment;
import com.torravan.courier.jobs.search.SearchDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the map fragment's buttons, the filter dialog, the search dialog and the
 * shared refresh event, and routes all of them back into the same filter, regroup and redraw path.
 */
public class JobListFragment extends JobBaseFragment implements JobMapFragment.JobMapFragmentListener,
        JobFilterDialog.JobFilterDialogListener, SearchDialogFragment.SDFContentProvider,
        RefreshJobsEvent.RefreshJobsEventListener {

    /**
     * Static, so it is shared by every instance in the process, and non-null means a refresh is in
     * flight. A second fragment that asks for a fetch while it is set only attaches itself as a
     * listener. It is cleared only by the event's own expiry or completion callbacks.
     */
    private static RefreshJobsEvent refreshEvent = null;
    /**
     * Built in initializeListeners and handed to each adapter, so it must exist before
     * initializeListAdapter runs.
     */
    private OnJobAdapterListener adapterListener = null;
    private SegmentedButton segmentBtn;
    private View.OnClickListener filterListener;
    private View.OnClickListener backListener;
    /**
     * Grouping chosen by the last full evaluation in getGroupingType; in search mode it is reused
     * so that narrowing the list does not switch between pickup-time and driver grouping.
     */
    private AGroupBy lastKnwnGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Log.d("JobListFragment onCreateView Module Called With TabIndex ===>> " + tabInfo.index + " SavedInstance => " + savedInstanceState);
        // Setup and delegate registration run on every view creation, including when the view is
        // restored from saved state.
        segmentBtn = (SegmentedButton) v.findViewById(R.id.segmented);
        // segmentBtn must be assigned before this call and before initializeListeners, because
        // both use it without a null check.
        setUIComponents(v);
        initializeListeners();
        // Runs after initializeListeners so the adapter receives a non-null adapterListener; the
        // adapter starts with an empty group list, and real groups arrive later through
        // updateListRequest.
        initializeListAdapter();
        // Paired with removeFromDelegate in onDestroy, not in a view callback, so the delegate
        // stays registered while only the view is torn down.
        JobContextManager.context().registerForDelegate(this, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("JobListFragment onResume Module Called With TabIndex ===>> " + tabInfo.index);
        // Every resume re-runs the checked-in test, so a user who checks out while the fragment is
        // in the background gets the dashboard reset on return.
        loadAndUpdateJobs();
    }

    @Override
    public void onNetConnected(boolean netStatusChanged) {
        super.onNetConnected(netStatusChanged);
        // Only a false flag triggers a refresh here; when netStatusChanged is true this override
        // adds nothing beyond the base class handling.
        if (netStatusChanged == false) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("JobListFragment OnPause Module Called With TabIndex ===>> " + tabInfo.index);
        // Detaches only this fragment's progress callbacks; the shared event object stays in place
        // and is reattached on resume through postRefreshOperation or JobFetchOperation.
        reqRemoveRefreshListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("JobListFragment OnDestroy Module Called With TabIndex ===>> " + tabInfo.index);
        JobContextManager.context().removeFromDelegate(this);
    }

    /**
     * badgeID is a tab index, as every caller passes one; the null check skips the update when the
     * fragment has no activity.
     */
    private void updateBadgeRequest(int badgeID, int count) {
        HomeActivity act = (HomeActivity) getActivity();
        if (act != null) {
            act.updateBadge(badgeID, count);
        }
    }

    private void initializeListeners() {

        // Passes this fragment as the search dialog's content provider, which supplies
        // getIdentifier, getJobs, getTabTitle and getCategory.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog(JobListFragment.this);
            }
        });

        adapterListener = new OnJobAdapterListener() {

            @Override
            public void onItemClick(AJobResponse job) {
                if (job != null) {
                    addDetailFragment(job);
                    Log.d("On Item Click ==>> " + filteredJobs.indexOf(job));
                }
            }

            @Override
            public void onHeaderClick(AJobGroup group) {
                // Header clicks matter only in normal mode: a date-range group becomes a
                // pickup-date filter and an assigned-resource group becomes a resource filter, and
                // either one enters search mode with that single filter. A group of any other type
                // does nothing.
                if (!isInSearchMode()) {
                    AJobFilter filter = null;
                    if (group.getGroupInfo() instanceof ADateTimeRange) {
                        filter = new AJobPickupDateFilter((ADateTimeRange) group.getGroupInfo());
                    } else if (group.getGroupInfo() instanceof IAssignResourceInfo) {
                        filter = new AJobIAResourceFilter((IAssignResourceInfo) group.getGroupInfo());
                    }

                    if (filter != null) {
                        ArrayList<AJobFilter> arrFilter = new ArrayList<AJobFilter>();
                        arrFilter.add(filter);
                        requestSearchMode(arrFilter);
                    }
                }
            }
        };

        segmentBtn.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                // Index 1 is the Map segment, added second in setUIComponents. After the map
                // opens, the pushed index is reset to 0 so the list segment still shows as
                // selected.
                switch (index) {
                    case 1:
                        showMap();
                        segmentBtn.setPushedButtonIndex(0);

                        break;
                    default:
                        break;
                }
            }
        });

        filterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatedFilterDialogRequest();
            }
        };
        filter.setOnClickListener(filterListener);

        // Not attached here; setSearchModeUI swaps the menu button onto this listener, and
        // setNormalModeUI puts menuListener back.
        backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSearchMode();
            }
        };
    }

    @Override
    protected void requestSearchMode(ArrayList<AJobFilter> filter) {
        // The base class enters search mode first, then filterOperation filters on a worker
        // thread, so the regrouped list appears only after that thread posts its result.
        super.requestSearchMode(filter);
        filterOperation(filter);
    }

    @Override
    protected void setSearchModeUI(final boolean callOnResume) {
        // callOnResume true sets the active filter icon directly, for example when the UI is being
        // restored; otherwise the icon change is animated. The map UI is also asked to refresh for
        // search mode.
        super.setSearchModeUI(callOnResume);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Button btn = (Button) segmentBtn.getChildAt(0);
                    if (btn != null) {
                        btn.setText(getScreenTitle(getActivity()));
                    }
                    menu.setOnClickListener(backListener);
                    if (callOnResume) {
                        filter.setImageResource(R.drawable.filter_button3);
                    } else {
                        filterAnimation(true);
                    }
                    if (HomeActivity.getInstance() != null) {
                        HomeActivity.getInstance().updateMapUIRequest();
                    }
                }
            });
        }
    }

    @Override
    protected void removeSearchMode() {
        // Regroups right after leaving search mode. The mutual call with sortJobsAndGroupUI ends
        // only because isInSearchMode() is false after the base call, which makes isFilterValid
        // true.
        super.removeSearchMode();
        sortJobsAndGroupUI();
    }

    @Override
    protected void setNormalModeUI(final boolean callOnResume) {
        // Mirror of setSearchModeUI: it restores the menu listener and the plain filter icon, and
        // closes any open map.
        super.setNormalModeUI(callOnResume);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Button btn = (Button) segmentBtn.getChildAt(0);
                    if (btn != null) {
                        btn.setText(getScreenTitle(getActivity()));
                    }
                    menu.setOnClickListener(menuListener);
                    if (callOnResume) {
                        filter.setImageResource(R.drawable.filter_button1);
                    } else {
                        filterAnimation(false);
                    }
                    if (HomeActivity.getInstance() != null) {
                        HomeActivity.getInstance().closeMapRequest();
                    }
                }
            });
        }
    }

    /**
     * Refresh-event callbacks arrive here once reqAddRefreshListener has attached this fragment;
     * progress goes to the pull-to-refresh indicator and the progress bar.
     */
    @Override
    public void onShowProgress() {
        showProgress();
    }

    @Override
    public void updateProgress(int progress, int total, String msg) {
        updateProgressValue(progress, total, msg);
    }

    @Override
    public void onHideProgress() {
        hideProgress();
    }

    @Override
    public void onSuccess() {
        Log.i("JobFetchOperation(...) on Success !!!");
    }

    @Override
    public void onForceLogout(Exception e) {
        // An exception that requires logout is handed to MainActivity; other failures only show an
        // alert with the exception's message.
        MainActivity.sendLogoutRequest(getActivity(), e);
    }

    @Override
    public void onFailure(Exception e) {
        Utils.showAlertOnMainThread(getActivity(), R.string.error, e.getMessage());
    }

    /**
     * Identifies this search source as the dashboard; getJobs returns every stored job, not just
     * the filtered ones.
     */
    public SearchDialogFragment.SDFIdentifierEnum getIdentifier() {
        return SearchDialogFragment.SDFIdentifierEnum.dashboard;
    }

    public ArrayList<AJobResponse> getJobs() {
        return JobContextManager.context().getJobs();
    }

    public String getTabTitle() {
        return tabInfo.title;
    }

    public String getCategory() {
        return tabInfo.category;
    }

    /**
     * Every job in this list may open its detail screen.
     */
    @Override
    public boolean detailAccessible(AJobResponse job) {
        return true;
    }

    /**
     * The map receives filteredJobs, so in search mode it shows only the filtered jobs; this
     * fragment is passed both as the owner and as the map's button listener.
     */
    private void showMap() {
        HomeActivity homeAct = (HomeActivity) getActivity();
        homeAct.openMapRequest(this, filteredJobs, this);
    }

    public void NewCalculation(JsonPrimitive jPrimitive) {
        Log.i("Results ===>> " + jPrimitive.toString());
    }

    /**
     * A pull-to-refresh always asks for an async fetch, which fetchAndUpdateJobs turns into a
     * dashboard reset when the user is not checked in.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        fetchAndUpdateJobs(RefreshJobsEvent.RefreshJobsEventType.async);
    }

    private void addDetailFragment(AJobResponse job) {
        boolean status = requestAddChildFragment(R.id.contents, new JobDetailFragment(job));
        Log.d("Requested Child Fragment Status ==== " + status);
    }

    /**
     * A missing user detail counts as not checked in, the same as checkedOut being true.
     */
    private boolean userCheckedIn() {
        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();
        return (userDetail == null || userDetail.checkedOut) ? false : true;
    }

    private void fetchAndUpdateJobs(RefreshJobsEvent.RefreshJobsEventType eventType) {
        Log.d("fetchAndUpdateJobs Module Called ====>>>>");
        if (userCheckedIn()) {
            JobFetchOperation(eventType);
        } else {
            requestResetDashboard();
        }
    }

    /**
     * There are three outcomes. Not checked in resets the dashboard. An incomplete first sync
     * starts a sync fetch. Otherwise the stored jobs are refiltered, the UI is redrawn when that
     * gives a non-null list, and postRefreshOperation handles any pending refresh request.
     */
    private void loadAndUpdateJobs() {
        if (userCheckedIn()) {
            if (JobContextManager.context().isFirstSyncCompleted() == false) {
                JobFetchOperation(RefreshJobsEvent.RefreshJobsEventType.sync);
            } else {
                if (updatedJobs(JobContextManager.context().getJobs())) {
                    refreshUI();
                }
                postRefreshOperation();
            }
        } else {
            requestResetDashboard();
        }
    }

    /**
     * Replaces the current content with the dashboard fragment via HomeActivity.
     */
    private void requestResetDashboard() {
        HomeActivity act = (HomeActivity) getActivity();
        act.requestResetFragment(HomeActivity.HomeFragmentTags.DASHBOARD);
    }

    /**
     * Creates and submits an event only when none is in flight; otherwise the existing event is
     * returned and evntType is ignored, so a sync request made during an async refresh joins the
     * async one.
     */
    private RefreshJobsEvent requestSharedRefreshEvent(RefreshJobsEvent.RefreshJobsEventType evntType) {
        if (refreshEvent == null) {
            refreshEvent = new RefreshJobsEvent(getActivity(), evntType, null);
            // Expiry hides the progress indicator and clears the shared slot; completion only
            // clears it, so the next fetch request creates a fresh event.
            refreshEvent
                    .addListener(new AEvent.EventListener() {

                        @Override
                        public void onEventNotification(AEventInfo eventInfo) {
                        }

                        @Override
                        public void onEventExpired() {
                            hideProgress();
                            resetSharedRefreshEvent();
                        }

                        @Override
                        public void onEventCompleted() {
                            resetSharedRefreshEvent();
                        }
                    });
            JobContextManager.context().requestEvent(refreshEvent);
        }
        return refreshEvent;
    }

    private void resetSharedRefreshEvent() {
        refreshEvent = null;
    }

    private boolean isEventRefreshing() {
        return (refreshEvent != null);
    }

    /**
     * Ensures an event exists, then attaches this fragment so its progress, success and failure
     * callbacks fire.
     */
    private void JobFetchOperation(RefreshJobsEvent.RefreshJobsEventType eventType) {
        requestSharedRefreshEvent(eventType);
        reqAddRefreshListener();
    }

    /**
     * The guard covers the case where the event has already completed or expired and the static
     * slot is null.
     */
    private void reqAddRefreshListener() {
        if (isEventRefreshing()) {
            refreshEvent.addRefreshListener(this);
        }
    }

    private void reqRemoveRefreshListener() {
        if (isEventRefreshing()) {
            refreshEvent.removeRefreshListener(this);
        }
    }

    /**
     * The refresh request arrives as a boolean intent extra keyed by the async enum's name.
     */
    private void postRefreshOperation() {
        boolean refreshReq = getActivity().getIntent().getBooleanExtra(RefreshJobsEvent.RefreshJobsEventType.async.toString(), false);

        Log.d("Refresh Request Status : " + refreshReq);

        // The extra is removed before the restart request so it is handled only once. If the
        // restart is cancelled, an async fetch runs instead; if the request fails, the progress
        // indicator is hidden.
        if (refreshReq) {
            showProgress();
            getActivity().getIntent().removeExtra(RefreshJobsEvent.RefreshJobsEventType.async.toString());
            MainActivity.restrartRequest(getActivity(), new MainActivity.MainActivityRestartListener() {

                @Override
                public void restrartRequested() {
                }

                @Override
                public void cancelledRestrart() {
                    JobFetchOperation(RefreshJobsEvent.RefreshJobsEventType.async);
                }

                @Override
                public void requestFailed(Exception e) {
                    Log.e(e.getMessage() + " At postRefreshOperation() of JobListFragment");
                    hideProgress();
                }
            });
        } else {
            // With no pending request, this only rejoins an event already in flight, so a resumed
            // fragment keeps receiving progress from a refresh started earlier.
            reqAddRefreshListener();
        }
    }

    private void showProgress() {
        startRefreshProgress();
    }

    /**
     * Reaching the total hides the bar: 3 of 10 shows the bar at 3/10, while 10 of 10, or 0 of 0,
     * hides it.
     */
    private void updateProgressValue(int progress, int max, String msg) {
        if (progress == max) {
            hideProgressBar();
        } else {
            showProgressBar();
            updateProgressBar(progress, max);
        }
    }

    private void hideProgress() {
        stopRefreshProgress();
        hideProgressBar();
    }

    /**
     * Regrouping and map updates happen only while resumed, but badges are updated in every case,
     * so removals and updates received in the background still correct the counts.
     */
    private void sortJobsAndGroupUI() {
        Log.d("Sort Jobs And Group Jobs Operation!!! => " + isResumed());
        if (isResumed()) {
            // An empty result in search mode leaves search mode instead of showing an empty
            // filtered list.
            if (isFilterValid()) {
                Log.d("Filter is Valid => " + filteredJobs.size());

                Log.d("Category At Sort => " + tabInfo.category);
                AGroupBy groupType = getGroupingType(filteredJobs, tabInfo.category);
                ArrayList<AJobGroup> groups = groupType.getJobGroups(filteredJobs);
                updateListRequest(groups, groupType);
                updateMap(filteredJobs);
            } else {
                Log.d("Filter is Not Valid => " + filteredJobs.size());
                removeSearchMode();
            }
        }

        badgeUpdateOperation();
    }

    /**
     * Normal mode is always valid; search mode is valid only when at least one job matched.
     */
    private boolean isFilterValid() {
        boolean status = false;
        if (isInSearchMode() == true) {
            if (filteredJobs.size() > 0) {
                status = true;
            } else {
                status = false;
            }
        } else {
            status = true;
        }
        return status;
    }

    /**
     * This tab's badge counts the unfiltered job set, so it does not shrink while a search is
     * active.
     */
    private void badgeUpdateOperation() {
        updateBadgeRequest(tabInfo.index, getOrignalJobSet().size());
        updateAllTabBadges();
    }

    private void updateMap(ArrayList<AJobResponse> jobs) {
        HomeActivity homeAct = (HomeActivity) getActivity();
        homeAct.updateMapRequest(this, jobs);
    }

    /**
     * Recounts badges for the tabs HomeActivity lists as pending, using that tab's category filter
     * over every stored job.
     */
    private void updateAllTabBadges() {
        HomeActivity homeAct = (HomeActivity) getActivity();
        if (homeAct != null) {
            HashMap<Integer, Bundle> pendingBages = homeAct.getPendingBadges();
            // Iterates over a snapshot of the keys rather than the live key set.
            for (Integer tabIdx : pendingBages.keySet().toArray(new Integer[0])) {
                Bundle bundle = pendingBages.get(tabIdx);
                JSONObject jTab = null;
                try {
                    jTab = new JSONObject(bundle.getString(DashboardFragment.BundleKeys.user_tab.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At updateAllTabBadges() of JobListFragment");
                }
                // This local tabInfo is the pending tab's and hides the fragment's own field. If
                // parsing failed, jTab is still null and is passed on as it is.
                AUserTab tabInfo = new AUserTab(jTab);
                ArrayList<AJobResponse> filterdJobs = AJobFilterEngine.applyFilter(new AJobCategoryFilter(tabInfo.category), JobContextManager
                        .context().getJobs());
                updateBadgeRequest(tabIdx, filterdJobs.size());
            }
        }
    }

    /**
     * In search mode, a cached grouping wins so filtering cannot change the list layout. Otherwise
     * the rules below decide again and store the result.
     */
    private AGroupBy getGroupingType(ArrayList<AJobResponse> jobs, String category) {
        if (isInSearchMode() && lastKnwnGroup != null) {
            return lastKnwnGroup;
        }
        // Pickup time is the default for every category except ASSIGNED and INPROCESS, and for an
        // empty or null job list.
        lastKnwnGroup = AGroupBy.pickupTime;
        if (category != null && (category.equals(AUserTab.Categories.ASSIGNED.toString()) || category.equals(AUserTab.Categories.INPROCESS.toString()))) {
            if (jobs != null) {
                AUserDetail userDetails = StaticContext.getLoggedInUserDetail();
                if (userDetails != null) {
                    // Group by drivers as soon as one job is not assigned to the logged-in user directly
                    for (AJobResponse respJob : jobs) {
                        // Example: three jobs all assigned directly to the logged-in user keep
                        // pickupTime, but one job assigned to a Network identity or to another
                        // user id switches to drivers. In search mode without a cached grouping,
                        // the skip never applies, so any job at all gives drivers.
                        if (respJob.getAssignedResouce().getSortIndentity() != IAssignResourceIdentity.Network
                                && respJob.getAssignedResouce().getID().equals(userDetails.userId)
                                && !isInSearchMode()) {
                            continue;
                        }

                        lastKnwnGroup = AGroupBy.drivers;
                        break;
                    }
                } else {
                    // With no user detail, an alert is shown and grouping stays at pickup time.
                    Utils.alert(getActivity(), getActivity().getString(R.string.userId_error_msg));
                }
            }
        }
        return lastKnwnGroup;
    }

    private synchronized void initializeListAdapter() {
        AGroupBy groupBy = getGroupingType(filteredJobs, tabInfo.category);
        ArrayList<AJobGroup> groups = new ArrayList<AJobGroup>();
        initializeListAdapter(groupBy, groups);
    }

    /**
     * pickupTime uses JobListAdapter and drivers uses JobAssignedAdapter; the adapter's type is
     * how updateListRequest later finds out which grouping is on screen.
     */
    private synchronized void initializeListAdapter(AGroupBy groupBy, ArrayList<AJobGroup> groups) {
        try {
            switch (groupBy) {
                case pickupTime:
                    adapter = new JobListAdapter(getActivity(), this, groupBy, adapterListener, groups);
                    break;
                case drivers:
                    adapter = new JobAssignedAdapter(getActivity(), this, groupBy, adapterListener, groups);
                    break;
                // For any other grouping the previous adapter is kept and set on the list again.
                // Any exception during construction or setAdapter is logged and swallowed, which
                // leaves the old adapter in place.
                default:
                    break;
            }
            jobList.setAdapter(adapter);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At intializeListAdapter(...) of JobListFragment");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At intializeListAdapter(...) of JobListFragment");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At intializeListAdapter(...) of JobListFragment");
        }
    }

    /**
     * Also swaps adapters when the requested grouping differs from the current one.
     */
    private synchronized void updateListRequest(final ArrayList<AJobGroup> groups, final AGroupBy group) {
        // Runs on the UI thread because callers may run on other threads.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A matching grouping only replaces the adapter's groups; a different grouping
                    // rebuilds the adapter with the new groups. An adapter of neither type is left
                    // untouched.
                    if (adapter instanceof JobListAdapter) {
                        JobListAdapter jobAdapter = ((JobListAdapter) adapter);
                        if (jobAdapter.getGroup() == group) {
                            jobAdapter.setJobs(groups);
                        } else {
                            initializeListAdapter(group, groups);
                        }
                    } else if (adapter instanceof JobAssignedAdapter) {
                        JobAssignedAdapter jobAdapter = ((JobAssignedAdapter) adapter);
                        if (jobAdapter.getGroup() == group) {
                            jobAdapter.setJobs(groups);
                        } else {
                            initializeListAdapter(group, groups);
                        }
                    }

                    // In search mode the filter button stays available even for an empty result,
                    // so the filter can still be changed; in normal mode it is available only when
                    // there is at least one group.
                    if (isInSearchMode()) {
                        setFilterModeAvailable(true);
                    } else {
                        setFilterModeAvailable((groups.size() > 0) ? true : false);
                    }

                    showHideEmptyView(groups.size());
                    hideSearchView();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " at UpdateListRequest(...) of JobListfragment");
                    // Index and null errors here show an alert the user must dismiss rather than
                    // failing silently; other exception types are not caught.
                    Utils.mustAlert(getActivity(), "Something went wrong. Please refresh your jobs again.");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " at UpdateListRequest(...) of JobListfragment");
                    Utils.mustAlert(getActivity(), "Something went wrong. Please refresh your jobs again.");
                }
            }
        });
    }

    /**
     * Builds two segments, the screen title at index 0 and Map at index 1, which the segment click
     * handler depends on.
     */
    private void setUIComponents(View v) {
        String title = getScreenTitle(getActivity());
        segmentBtn.clearButtons();
        segmentBtn.addButtons(title, getActivity().getResources().getString(R.string.map));
        segmentBtn.setPushedButtonIndex(0);

        segmentBtn.setVisibility(View.VISIBLE);

        // The scanner status view follows the shared Bluetooth service singleton.
        scannerStatusView.registerBTService(BTServiceManager.getInstance());
    }

    /**
     * Calling getGroupingType here can also refresh the cached lastKnwnGroup in normal mode.
     */
    private void validatedFilterDialogRequest() {
        AGroupBy currGroup = getGroupingType(filteredJobs, tabInfo.category);
        if (currGroup != null && filteredJobs != null) {
            requestGroupFilterDialog(currGroup, this);
        } else {
            Utils.alert(getActivity(), getString(R.string.no_groups_in_filter_msg));
        }
    }

    // Filters and regroups the jobs on a background thread
    private void filterOperation(final ArrayList<AJobFilter> filter) {
        // The lock covers only creating and starting the worker thread; the filtering itself runs
        // after the lock is released.
        synchronized (filter) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // updateSearchFilterOperation runs off the UI thread, and getActivity is
                    // checked afterwards because the fragment may have detached during filtering.
                    final ArrayList<AJobResponse> result = updateSearchFilterOperation(filter);
                    // A null result leaves the list as it is, with no regrouping and no badge
                    // update. The result is applied on the UI thread.
                    final android.app.Activity act = getActivity();
                    if (result != null && act != null) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filteredJobs = result;
                                sortJobsAndGroupUI();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The base class sees the jobs first, then filteredJobs is rebuilt from them; the return value
     * tells loadAndUpdateJobs whether a redraw is needed.
     */
    @Override
    public boolean updatedJobs(ArrayList<AJobResponse> jobs) {
        super.updatedJobs(jobs);
        filteredJobs = updateJobsOperation(jobs);
        return (filteredJobs != null);
    }

    /**
     * A change inside the current list updates the open filter dialog and redraws. Otherwise only
     * the badges are recounted, since the job may belong to another tab. The result is always
     * false.
     */
    @Override
    public boolean updatedJob(AJobResponse jobResp) {
        super.updatedJob(jobResp);
        updateJobOperation(filteredJobs, jobResp, new JobBaseFragment.JobUpdationListeners() {

            @Override
            public void onUpdated(AJobResponse oldJob, AJobResponse updatedJob) {
                requestUpdateFilterDialog(oldJob, updatedJob);
                refreshUI();
            }

            @Override
            public void onNothing() {
                badgeUpdateOperation();
            }
        });
        return false;
    }

    /**
     * Same flow as updatedJob; passing null as the new job tells the filter dialog that the job is
     * gone.
     */
    @Override
    public boolean jobRemoved(AJobResponse jobResp) {
        super.jobRemoved(jobResp);
        removeJobOperation(filteredJobs, jobResp, new JobBaseFragment.JobRemovalListeners() {

            @Override
            public void onRemoved(AJobResponse job) {
                requestUpdateFilterDialog(job, null);
                refreshUI();
            }

            @Override
            public void onNothing() {
                badgeUpdateOperation();
            }
        });
        return false;
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        sortJobsAndGroupUI();
    }

    @Override
    public String getRequestScreenTitle(Context context) {
        return getScreenTitle(context);
    }

    /**
     * The map's buttons mirror this list's: back with the active filter icon in search mode, the
     * slider menu with the plain icon otherwise. extrnReq animates the filter icon instead of
     * setting it.
     */
    @Override
    public void configureLeftRightButton(boolean extrnReq, ImageButton btn1, ImageButton btn2) {
        if (isInSearchMode()) {
            btn1.setImageResource(R.drawable.back);
            if (extrnReq) {
                filterAnimation(true, btn2);
            } else {
                btn2.setImageResource(R.drawable.filter_button3);
            }
        } else {
            btn1.setImageResource(R.drawable.slider_menu_icon);
            if (extrnReq) {
                filterAnimation(false, btn2);
            } else {
                btn2.setImageResource(R.drawable.filter_button1);
            }
        }

        // The map buttons take the list's own button visibility, so a hidden filter stays hidden
        // on the map too.
        btn1.setVisibility(menu.getVisibility());
        btn2.setVisibility(filter.getVisibility());
    }

    /**
     * The map's left button leaves search mode when one is active; otherwise it opens the side
     * menu.
     */
    @Override
    public void onLeftButtonClick(JobMapFragment fragment) {
        if (isInSearchMode()) {
            removeSearchMode();
        } else {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.openSlider();
        }
    }

    /**
     * Cancelling the filter dialog leaves the current mode and list unchanged.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onRightButtonClick(JobMapFragment fragment) {
        validatedFilterDialogRequest();
    }

    /**
     * position indexes filteredJobs, the same list showMap passed to the map; an index at or past
     * its size shows an alert instead of opening details.
     */
    @Override
    public void onDetailButtonClick(JobMapFragment fragment, int position) {
        if (position < filteredJobs.size()) {
            AJobResponse job = filteredJobs.get(position);
            addDetailFragment(job);
            hideMapOperation();
            Log.d("On Item Click ==>> " + filteredJobs.indexOf(job));
        } else {
            Utils.alert(getActivity(), "Sorry!! Job Information not found.");
        }
    }

    /**
     * While already searching, the new filters are applied directly; otherwise requestSearchMode
     * enters search mode and applies them.
     */
    @Override
    public void applyFilters(ArrayList<AJobFilter> filters) {
        if (isInSearchMode()) {
            filterOperation(filters);
        } else {
            requestSearchMode(filters);
        }
    }

    /**
     * Outside search mode there are no filters to drop, so the call does nothing.
     */
    @Override
    public void removeFilters() {
        if (isInSearchMode()) {
            removeSearchMode();
        }
    }
}
