/*
 * Shows the courier's completed jobs as a list grouped by pickup month, loaded page by page from
 * JobServices. A full reload starts at page 1 and replaces the list, while scrolling to the end
 * fetches the next page and appends it; PageManager tracks the current and total pages. Every
 * fetch goes through fetchAndUpdateJobs, and the isCall flag keeps it to one at a time until
 * dismissLoader clears it on the UI thread. A resume, pull-to-refresh, the filter button, a
 * reconnect with no list loaded yet, and a job update recorded in forceReload all lead into that
 * method.
 */
package com.torravan.courier.jobs.completed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.common.customwidget.EndlessScrollListener;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.group.AGroupBy;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.jobs.JobBaseFragment;
import com.torravan.courier.jobs.PageManager;
import com.torravan.courier.jobs.adapter.JobCompletedAdapter;
import com.torravan.courier.jobs.detail.JobDetailFragment;
import com.torravan.courier.jobs.search.SearchDialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class JobCompletedFragment extends JobBaseFragment implements SearchDialogFragment.SDFContentProvider {

    private JobCompletedAdapter adapter;
    /**
     * Set while a fetch is running so that overlapping triggers return at once. It is cleared
     * after a local regroup, or by dismissLoader after success, failure, or a false return from
     * the service call.
     */
    private boolean isCall = false;

    private EndlessScrollListener scrollListener;
    private PageManager pagingManager = new PageManager();
    private View footerView;
    /**
     * Set by updatedJob when a job of this tab's category changes. The next onResume passes it as
     * reset so the list reloads from page 1, and a successful reset clears it.
     */
    private boolean forceReload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("JobCompletedFragment onCreateView Module Called ===>> ");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Setup runs on every view creation, including when restored from saved state.
        setupUIComponents(v);
        initializeListeners();
        JobContextManager.context().registerForDelegate(this, false);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("JobListFragment OnPause Module Called ===>> ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("JobcompletedFragment OnResume Module Called ===>> " + isCall);
        // With no list loaded yet this fetches a page, and with forceReload set it reloads from
        // page 1. When neither holds, both flags are false and fetchAndUpdateJobs only regroups
        // the jobs it already has.
        fetchAndUpdateJobs(filteredJobs == null, forceReload);
    }

    private void initializeListeners() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog(JobCompletedFragment.this);
            }
        });
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncOperation();
            }
        });

        // The detail screen opens only when the adapter's shouldOpenDetail accepts the job's
        // updatedAt value; detailAccessible applies the same check.
        adapter = new JobCompletedAdapter(getActivity(), this, null) {
            @Override
            public void onItemClick(AJobResponse job) {
                if (job == null) return;
                if (shouldOpenDetail(job.updatedAt)) {
                    addDetailFragment(job);
                }
            }

            // Every data refresh also shows or hides the empty view from the new item count and
            // hides the search view.
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                showHideEmptyView(getCount());
                hideSearchView();
            }
        };


        // Called as the list scrolls toward its end. A page is requested only while PageManager
        // allows more. When offline, loading is reset to false so a later scroll can try again,
        // and the footer is hidden.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void loadPage(int pageIndex) {
                Log.d("Load Page ==>> " + pageIndex + " status ==>> "+pagingManager.shouldLoadMore());
                if (pagingManager.shouldLoadMore()) {
                    boolean networkStatus = Utils.isNetworkConnected(getActivity(),false);

                    if (networkStatus) {
                        updateFooterStatus(networkStatus);
                        // Without reset, fetchAndUpdateJobs takes the page number from
                        // PageManager, and the result is appended because its page is not 1.
                        fetchAndUpdateJobs(true, false);
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        updateFooterStatus(networkStatus);
                        loading = false;
                        footerView.setVisibility(View.GONE);

                    }

                } else {
                    footerView.setVisibility(View.GONE);
                }
            }
        };

        jobList.setAdapter(adapter);
        jobList.setOnScrollListener(scrollListener);
    }

    /**
     * Lets callers that may run off the UI thread, such as onNetConnected, start a reload there.
     * It does nothing when the fragment has no activity.
     */
    private void syncOperationOnMainThread() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                syncOperation();
            }
        });
    }

    /**
     * Reloads from page 1 and replaces the list; the filter button, pull-to-refresh and reconnect
     * all use this path.
     */
    private void syncOperation() {

        fetchAndUpdateJobs(true, true);
    }

    private void updateFooterStatus(boolean isNetworkConnected) {


        TextView tv = (TextView) footerView.findViewById(R.id.msg_txt);

        String loadingStatus = "Loading Jobs";

        tv.setText(loadingStatus);

    }

    private void setupUIComponents(View v) {
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(tabInfo.title);
        // The footer is inflated without a parent and then added to the list; loadPage shows and
        // hides it as the loading indicator.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.completed_footer_view, null);
        jobList.addFooterView(footerView);
    }

    @Override
    public SearchDialogFragment.SDFIdentifierEnum getIdentifier() {
        return SearchDialogFragment.SDFIdentifierEnum.completed;
    }

    @Override
    public ArrayList<AJobResponse> getJobs() {
        return filteredJobs;
    }

    @Override
    public String getTabTitle() {
        return tabInfo.title;
    }

    @Override
    public String getCategory() {
        return tabInfo.category;
    }

    @Override
    public boolean detailAccessible(AJobResponse job) {
        return adapter.shouldOpenDetail(job.updatedAt);
    }

    /**
     * loadJobs asks for data and reset forces page 1; with both false nothing is requested and the
     * held jobs are only regrouped. Otherwise the page is 1 on reset, or PageManager's next page,
     * and a progress dialog appears only for page 1.
     */
    private void fetchAndUpdateJobs(boolean loadJobs, boolean reset) {

        Log.d("fetchAndUpdateJobs Module Called ===>> ");
        if (isCall) return;
        isCall = true;
        if (!loadJobs && !reset) {
            groupJobs();
            isCall = false;
            return;
        }

        int pageNumber;
        if (reset)
            pageNumber = 1;
        else
            pageNumber = pagingManager.giveNextPageNumber();

        pagingManager.isLoadingMoreJobs = true;

        final ProgressDialog progress;
        if (pageNumber == 1)
            progress = Utils.getProgress(getActivity(), getString(R.string.processing_job));
        else
            progress = null;

        JobServices service = new JobServices(false);
        final ProgressDialog dialog = progress;
        boolean progressStatus = service.getAllCourierCompletedJobs(getActivity(), pageNumber, new JobServices.JobServiceListeners() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(JQueryResults jobsResult) {
                // A reset result discards the old paging state and the scroll listener's count
                // before the new page is recorded, and it consumes forceReload.
                if (reset) {
                    pagingManager.resetPagingData();
                    scrollListener.reset();
                    forceReload = false;
                }

                pagingManager.listSynchronized = true;
                // Paging data is stored before updatedCompletedJobs runs. A result with
                // currentPage 1 then replaces filteredJobs, while currentPage 2 or later appends
                // to it.
                pagingManager.currentPageNumber = jobsResult.currentPage;
                pagingManager.totalPages = jobsResult.totalPages;
                updatedCompletedJobs(jobsResult.getCollection());
                dismissLoader(dialog);
            }

            @Override
            public void onSuccess(AJobResponse job) {

            }

            @Override
            public void onFailure(Exception error) {
                pagingManager.listSynchronized = false;
                // Clearing the scroll listener's loading flag lets a later scroll request a page
                // again.
                scrollListener.loading = false;
                Utils.showAlertOnMainThread(getActivity(), R.string.error, error.getMessage());
                dismissLoader(dialog);
            }

            @Override
            public void onForceLogout(Exception error) {
                MainActivity.sendLogoutRequest(getActivity(), error);
            }
        });

        // A false return still runs dismissLoader, so isCall and isLoadingMoreJobs do not stay
        // set.
        if (!progressStatus)
            dismissLoader(progress);
    }

    /**
     * The work runs on the UI thread because it touches the dialog and the refresh views. Clearing
     * isCall here is what allows the next fetch to start. A detached fragment has no activity, and
     * the resulting NullPointerException is caught and logged.
     */
    private void dismissLoader(final ProgressDialog progress) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                    stopRefreshProgress();
                    pagingManager.isLoadingMoreJobs = false;
                    isCall = false;
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At dismissLoader(...) of JobCompletedFragment class");
        }
    }


    private void groupJobs() {
        // The groups are rebuilt from the whole filteredJobs list each time, not only from the
        // newest page.
        adapter.setJobs(AGroupBy.pickupMonth.getJobGroups(filteredJobs));
    }

    public void updatedCompletedJobs(ArrayList<AJobResponse> jobs) {
        super.updatedJobs(jobs);
        // Page 1 replaces filteredJobs with the processed jobs, and any later page adds them to
        // the end.
        if (appendStatusOnUpdateJobs())
            filteredJobs.addAll(updateJobsOperation(jobs));
        else
            filteredJobs = updateJobsOperation(jobs);
        if (filteredJobs != null)
            groupJobs();
    }

    private void addDetailFragment(AJobResponse job) {
        Log.d("Add Detail Fragment Called ====");
        requestAddChildFragment(R.id.contents, new JobDetailFragment(job));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Reflectively clears the support Fragment's private child FragmentManager, so a
            // reattach creates a fresh one instead of reusing one bound to the old activity. The
            // field name depends on support library internals, so a missing or inaccessible field
            // surfaces as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        syncOperation();
    }

    @Override
    protected boolean appendStatusOnUpdateJobs() {
        // currentPageNumber has already been set from the latest result when this is read, so it
        // describes the page just received.
        return pagingManager.currentPageNumber != 1;
    }

    @Override
    public boolean updatedJob(AJobResponse job) {
        // Reload the list on next resume if the updated job belongs to this category
        forceReload |= shouldBelongToCurrentCategory(job.category);
        return false;
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
        super.onNetConnected(isRegistrationCall);
        // Reloads only on non-registration reconnects and only while no list has loaded, so a
        // reconnect never resets a list that is already shown.
        if (!isRegistrationCall) {
            if (filteredJobs == null) {
                syncOperationOnMainThread();
            }
        }
    }


}
