/*
 * Shows a searchable, indexed list of resources that a job can be assigned to. Tapping a
 * resource's info opens a nested instance of this fragment for that resource, and picking a
 * resource runs the assign action. onCreateView wires the views, registers for job callbacks from
 * JobContextManager and starts the fetch through AssigneeDataActionMap. Fetched results replace
 * the list and refresh the adapter, and typed queries filter that list on one background thread. A
 * job update, removal or category change closes the screen by nulling fragmentInfo.job and popping
 * back. fragmentInfo must be set before the fragment is created.
 */
package com.torravan.courier.jobs.assign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.customwidget.IndexableListView;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.model.user.assign.search.AResourceSearch;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.context.JobContextManagerDelegate;
import com.torravan.courier.jobs.assign.action.AssigneeDataActionMap;
import com.torravan.courier.jobs.assign.action.AssigneePickActionMap;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssignFragment extends FragmentX implements JobContextManagerDelegate {

    /**
     * Built in initializeListeners over the current assignData reference, so any later replacement
     * of the list must be pushed to it through updateResource.
     */
    private AssignAdapter adapter;

    private ImageButton backBtn;
    private SearchView searchView;
    private TextView title;
    private TextView quickRefTxt;
    private IndexableListView assignList;

    private RelativeLayout connLayout;

    /**
     * Text of the last search that changed the list; it lets an empty query restore the full list
     * once, after a real search.
     */
    private String lastSrchTxt;

    private ArrayList<IAssignResourceInfo> assignData;
    private AResourceSearch search;

    /**
     * A single thread, so searches run one at a time in the order they were typed; it is shut down
     * in onDestroy.
     */
    private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

    /**
     * Must be assigned by whoever creates the fragment, because onCreateView and onResume
     * dereference it straight away.
     */
    public AssignFragmentInfo fragmentInfo;

    public AssignFragment() {
    }

    /**
     * View Life Cycle Overridden methods Section
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_assign, container, false);

        // On a restore from saved state, or when the job has already been cleared, the inflated
        // view is returned with nothing wired and no fetch started.
        if(savedInstanceState == null && fragmentInfo.job!= null) {

            backBtn = (ImageButton) v.findViewById(R.id.back);
            searchView = (SearchView) v.findViewById(R.id.srch_view);
            title = (TextView) v.findViewById(R.id.title);
            quickRefTxt = (TextView) v.findViewById(R.id.tracking_id);
            assignList = (IndexableListView) v.findViewById(R.id.package_detail_list);
            connLayout = (RelativeLayout) v.findViewById(R.id.internet_info);

            search = new AResourceSearch();

            // Must come before initializeListeners, which builds the adapter over this list; the
            // parent row, if any, is inserted first.
            setAssignData(new ArrayList<IAssignResourceInfo>());

            setUIComponents(v);

            initializeListeners();

            JobContextManager.context().registerForDelegate(this, false);

            // Started last, because its completion callback calls adapter.updateResource.
            listFetchOperation();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // backOperation clears the job but pops only while resumed, so a close requested while
        // paused is finished here.
        if(fragmentInfo.job == null) {
            backOperation(false);
        }
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
        super.onNetConnected(isRegistrationCall);
        // Posted to the view so the visibility change runs on the UI thread, whichever thread
        // delivers the callback.
        connLayout.post(new Runnable() {
            @Override
            public void run() {
                connLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onNetDisconnected(boolean isRegistrationCall) {
        super.onNetDisconnected(isRegistrationCall);
        connLayout.post(new Runnable() {
            @Override
            public void run() {
                connLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackButtonPressed() {
        backOperation(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops job callbacks; shutdown still lets already queued searches run.
        JobContextManager.context().removeFromDelegate(this);
        searchExecutor.shutdown();
    }

    /**
     * Setter getter Section
     */


    public AssignAdapter getAdapter() {
        return adapter;
    }

    private void setAssignData(ArrayList<IAssignResourceInfo> resources) {
        // Keeps the given list itself rather than a copy, and tryAddingParent adds to it.
        assignData = resources;
        tryAddingParent();
    }

    private void tryAddingParent() {
        if(fragmentInfo.parentInfo != null) {
            // When this screen was opened from a resource, that resource is the first row, ahead
            // of the fetched children.
            assignData.add(0, fragmentInfo.parentInfo);
        }
    }

    /**
     * UI Control section
     */

    private void initializeListeners() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backOperation(false);
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The title is hidden while the search box has focus and is shown again by the
                    // close listener below.
                    title.setVisibility(View.INVISIBLE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Returning false leaves SearchView to handle the submit in its default way.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every change is queued as its own search; there is no debounce.
                searchAssignResource(newText);

                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                title.setVisibility(View.VISIBLE);
                return false;
            }
        });

        assignList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll takes focus away from the search box; fling and idle
                // states do not.
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    searchView.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The info action drills down into the resource, and the selection action assigns it.
        adapter = new AssignAdapter(getActivity(), assignData, fragmentInfo.job, fragmentInfo.parentInfo) {
            @Override
            protected void onResourceInfoSelection(IAssignResourceInfo resInfo) {
                openAssignView(resInfo);
            }

            @Override
            protected void onResourceSelection(IAssignResourceInfo resInfo) {

                pickResourceOperation(resInfo);
            }
        };
        assignList.setAdapter(adapter);
        assignList.setOnItemClickListener(adapter);
        assignList.setFastScrollEnabled(true);
    }

    /**
     * Search operation section
     */

    private void searchAssignResource(final String searchTxt) {
        // Each text change queues its search on one background thread, in typing order.
        searchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                 // Uses the same monitor as the synchronized listFetchOperation, so a search does
                 // not overlap the start of a fetch.
                 synchronized (AssignFragment.this) {
                     // Trimming makes a whitespace-only query count as empty.
                     mainSearchOperation(searchTxt.trim());
                 }
            }
        });
    }

    private void mainSearchOperation(String srchtxt) {
        ArrayList<IAssignResourceInfo> data = null;
        // Empty query: with no previous search (null or ""), nothing changes; after a search the
        // full list is restored. Trace: "ab" filters and stores "ab"; clearing to "" shows
        // assignData and stores ""; a second "" does nothing.
        if(srchtxt.length() == 0) {
            if(lastSrchTxt == null || lastSrchTxt.length() == 0) {
                data = null;
            } else {
                data = assignData;
            }
        } else {
            // The filter runs over assignData, which includes the parent row at index 0.
            data = search.searchResources(assignData, srchtxt);
        }

        if(data != null) {
            lastSrchTxt = srchtxt;
            adapter.updateResource(fragmentInfo.job, data);
        }
    }

    /**
     * Pick Action Operation section
     */

    private void pickResourceOperation(IAssignResourceInfo resInfo) {

        try {
            // The resource's identity visits this map and chooses which assign action runs for it.
            AssigneePickActionMap actionMap = new AssigneePickActionMap(getActivity(), fragmentInfo.job, fragmentInfo.requestedScreen,
                    new AssigneePickActionMap.AssigneePickActionMapListener() {
                        @Override
                        public void onAssigned() {
                            // On success, the parent AssignFragment (if that is what the parent
                            // is) is closed on the UI thread and then this one, so a nested pick
                            // unwinds both levels.
                            parentBackOperation(getParentFragment());
                            backOperationOnMainThread(false);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            Utils.showAlertOnMainThread(getActivity(), e.getMessage());
                        }
                    });

            resInfo.getSortIndentity().resourceActionVisit(actionMap, resInfo);
        } catch(Throwable e ) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At pickResourceOperation(...) of AssignFragment");
        }
    }

    /**
     * Navigation Section
     */

    private void openAssignView(IAssignResourceInfo resInfo) {
        searchView.clearFocus();

        // The child uses the chosen resource's accessible ID and identity for its own fetch, and
        // keeps the job, title and requested screen.
        AssignFragment selector = new AssignFragment();
        selector.fragmentInfo = new AssignFragmentInfo(resInfo.getAccessibleID(), fragmentInfo.job, resInfo.getAccessibleIdentity(), fragmentInfo.title, fragmentInfo.requestedScreen);
        selector.fragmentInfo.parentInfo = resInfo;
        FragmentManager manager =  getChildFragmentManager();
        android.support.v4.app.FragmentTransaction trans = manager.beginTransaction();
        // Added over R.id.contents in the child manager with a back-stack entry;
        // commitAllowingStateLoss does not throw if state has already been saved.
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.contents, selector).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Data Modeling and View setup section
     */

    private void setUIComponents(View v) {
        title.setText(fragmentInfo.title);
        // Assumes the job is non-null, which the check in onCreateView guarantees.
        quickRefTxt.setText(fragmentInfo.job.quickReference);
    }

    /**
     * Fetch assignable driver list and load UI section
     */

    private synchronized void listFetchOperation() {

        final Context context = getActivity();

        // getActivity is null once the fragment is detached, and then no fetch is made.
        if (context != null) {
            Log.i("List Fetch Operation Requested!!!");

            AssigneeDataActionMap actionMap = new AssigneeDataActionMap(context, fragmentInfo.job.id, fragmentInfo.parentId, new AssigneeDataActionMap.AssigneeDataActionMapListener() {
                @Override
                public void onProcessFailed(Exception e) {

                    // The job may have been cleared while the fetch was running; in that case the
                    // screen closes instead of showing an alert.
                    if(fragmentInfo.job == null) {
                        backOperationOnMainThread(false);
                    } else {
                        Utils.showAlertOnMainThread(context, e.getMessage());
                    }

                }

                @Override
                public void onProcessCompleted(ArrayList<IAssignResourceInfo> data) {
                    if(fragmentInfo.job == null) {
                        backOperationOnMainThread(false);
                    } else {
                        // The new list replaces the old one, gets the parent row at its front, and
                        // is handed to the adapter.
                        setAssignData(data);
                        adapter.updateResource(fragmentInfo.job, assignData);
                    }
                }
            });

            // The identity decides which data action of the map is performed for this screen.
            fragmentInfo.resIdentity.resourceDataVisit(actionMap);
        }
    }

    /**
     * Runs backOperation on the calling thread, logging any exception instead of passing it to the
     * caller.
     */
    public void backOperationOnMainThread(boolean showAlert) {
        try {
            backOperation(showAlert);
        } catch(Exception e ) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At backOperationOnMainThread(..) of AssignDriverFragment");
        }
    }

    public void backOperation(boolean showAlert) {
        Log.i("Back Operation Called on AssignDriver Fragment!!!");
        // Unregistering first stops further job callbacks; the null job then marks the screen as
        // closed for onResume and the fetch callbacks.
        JobContextManager.context().removeFromDelegate(this);

        fragmentInfo.job = null;

        // When not resumed, nothing is popped here and onResume completes the close later.
        if(isResumed()) {
            if(showAlert) {
                Utils.showAlertOnMainThread(getActivity(), getString(R.string.assign_job_update_msg));
            }

            super.onBackButtonPressed();
        }
    }

    private void parentBackOperation(final Fragment parent) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(parent != null && parent instanceof AssignFragment) {
                        ((AssignFragment)parent).backOperation(false);
                    }
                }
            });
        }
    }

    @Override
    public boolean updatedJobs(ArrayList<AJobResponse> jobs) {

        boolean status = false;
        // Looks up this screen's job by id; if it is absent, the screen closes with an alert, and
        // otherwise it goes through updatedJob. Returns false in every case.
        if(fragmentInfo.job != null ) {

            AJobResponse newJob = null;
            for(AJobResponse aNewJob : jobs) {
                if(fragmentInfo.job.id.equals(aNewJob.id)) {
                    newJob = aNewJob;
                    break;
                }
            }

            if(newJob == null) {
                backOperationOnMainThread(true);
            } else {
                updatedJob(newJob);
            }
        }
        return status;
    }

    @Override
    public boolean updatedJob(AJobResponse newJob) {

        Log.i("Update Job Called on AssignDriverFragment!!!");

        boolean status = false;

        if(fragmentInfo.job != null ) {
            if(fragmentInfo.job.id.equals(newJob.id)) {
                // The newer job is kept only if it still has the category the screen was opened
                // with; otherwise the screen closes with the update alert.
                if(newJob.haveCategory(fragmentInfo.job.category)) {
                    status = true;
                    fragmentInfo.job = newJob;

                } else {
                    backOperationOnMainThread(true);
                }
            }
        }

        return status;
    }

    @Override
    public boolean jobRemoved(AJobResponse newJob) {

        if(fragmentInfo.job != null ) {

            if (fragmentInfo.job.id.equals(newJob.id)) {
                backOperationOnMainThread(true);
            }
        }

        // Returns false in every case, even after closing the screen.
        return false;
    }

    @Override
    public void refreshUI() {

        // After backOperation, the job passed here is null.
        adapter.updateJob(fragmentInfo.job);
    }
}
