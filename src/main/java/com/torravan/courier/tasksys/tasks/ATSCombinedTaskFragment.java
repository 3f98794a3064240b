/*
 * Shows the combined tasks of one point in a bundle, with a header for the point's start time and
 * address, a pull-to-refresh list, and dialogs or nested fragments for task details, calls,
 * actions and longer task groups. The host must call setBundle and setPoint, and may call
 * setPreSelectedTask, before the view is created, and must supply arguments holding the point
 * numbers, because onCreateView reads all of these at once. Tasks load through
 * TaskContextManager.loadBundleTasks; each success callback rebuilds the adapter on the UI thread,
 * and the adapter's callbacks route back into the fragment's private show and perform methods.
 * Between onCreateView and onDestroyView the fragment is registered with TaskContextManager, so
 * context changes refresh the list, and losing the bundle or point closes the screen.
 */
package com.torravan.courier.tasksys.tasks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.customwidget.LinearLayoutManagerX;
import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.customwidget.SwipeRefreshLayoutX;
import com.torravan.common.manager.TSFragmentX;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.search.TSSearch;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.model.tasksys.tasks.ATSTaskResource;
import com.torravan.common.utility.AppUtils;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.scanner.status.BtScannerStatusLayout;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.context.updates.ABucketUpdate;
import com.torravan.courier.tasksys.context.updates.ABundleReplace;
import com.torravan.courier.tasksys.context.updates.ABundleUpdate;
import com.torravan.courier.tasksys.context.updates.ATaskReplace;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.tasksys.tasks.actions.map.courier.CourierTaskActionMap;
import com.torravan.courier.tasksys.tasks.info.TSTaskInfoFragment;

import java.util.ArrayList;

/**
 * Acts as listener in three roles: context updates from TaskContextManager, follow-up requests
 * from CourierTaskActionMap, and open requests from the nested ATSTaskListFragment.
 */
public class ATSCombinedTaskFragment
        extends TSFragmentX
        implements TaskContextManager.TaskContextManagerListener,
        CourierTaskActionMap.CourierTaskActionMapListener,
        ATSTaskListFragment.ATSTaskListFragmentListener
{
    /**
     * Argument keys read by setupUIComponents to fill the title; the constant name is used as
     * spelled.
     */
    public static final String CUURENT_POINT = "current_point";
    public static final String TOTAL_POINT = "total_point";

    /**
     * One-shot target: openPreSelectedTask scrolls to it once and then sets it back to null, so
     * later list rebuilds do not scroll again.
     */
    private ATSTask preSelectedTask;
    private RecyclerViewX taskList;
    private SwipeRefreshLayoutX taskRefreshView;
    private TextView pointStartTime;
    private TextView pointAddress;
    private Toolbar toolbar;
    private TextView title;
    private BtScannerStatusLayout scannerStatusLayout;

    private TSSearch search = new TSSearch();
    private APoint point;
    private ABundle bundle;
    private View emptyView;
    private ATSCombinedTaskAdapter taskAdapter;
    private LinearLayoutManagerX taskLayoutManager;

    // Search attributes
    private String appliedSearch = new String();
    /**
     * clearSearch resets task highlights only while this count is above zero.
     */
    private int lastSearchedCnt = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Views are looked up before setupUIComponents runs because it uses them; it also reads
        // bundle and point, so those setters must already have been called.
        View rootView = inflater.inflate(R.layout.ts_fragment_combined_task, container, false);

        taskList = (RecyclerViewX) rootView.findViewById(R.id.task_list);
        taskRefreshView = (SwipeRefreshLayoutX) rootView.findViewById(R.id.task_refresh_view);
        pointStartTime = (TextView) rootView.findViewById(R.id.point_start_time);
        pointAddress = (TextView) rootView.findViewById(R.id.point_address);
        emptyView = rootView.findViewById(R.id.ts_empty_view);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        title = (TextView) rootView.findViewById(R.id.task_list_title);
        scannerStatusLayout = (BtScannerStatusLayout) rootView.findViewById(R.id.scanner_info);

        setupUIComponents();
        setupListeners();

        // Paired with unregisterListener in onDestroyView.
        TaskContextManager.getInstance().registerListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Acts only if taskAdapter already exists, for example when the load callback has already
        // run setupList; otherwise setupList calls it again once the adapter is built.
        openPreSelectedTask();
    }

    @Override
    public void onDestroy()
    {
        // Notify is false, so no adapter refresh is posted while the fragment is being destroyed.
        clearSearchInBackground(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean menuActionHandled = false;
        // The search item counts as handled even when the host is not TSHomeActivity and nothing
        // happens.
        switch (item.getItemId()) {
            case R.id.action_search:
                if (getActivity() instanceof TSHomeActivity) {
                    ((TSHomeActivity) getActivity()).requestGlobalSearch();
                }
                menuActionHandled = true;
                break;

            default:
                menuActionHandled = super.onOptionsItemSelected(item);
                break;
        }
        return menuActionHandled;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        TaskContextManager.getInstance().unregisterListener(this);
    }

    //
    //  UI and display management messages
    //
    private void openPreSelectedTask()
    {
        // Both are needed: a target to find and an adapter to animate or scroll.
        if (preSelectedTask != null && taskAdapter != null) {
            ATSTask selectedTask = null;
            ATSCombinedTask selectedCombinedTask = null;
            ArrayList<ATSCombinedTask> combinedTasks = point.getCombinedTasks();
            for (int i = 0; i < combinedTasks.size(); i++) {
                ATSCombinedTask combinedTask = combinedTasks.get(i);
                // indexOf relies on ATSTask equality; idx is the task's position inside its
                // combined task.
                int idx = combinedTask.getTasks().indexOf(preSelectedTask);
                if (idx > -1) {
                    selectedCombinedTask = combinedTask;
                    selectedTask = combinedTask.getTasks().get(idx);
                    // Position 0 scrolls the row with offset 0 and makes the task glow; position 1
                    // does the same with an offset of -1000; position 2 or later opens the nested
                    // list with the task preselected.
                    switch (idx) {
                        case 0:
                            scrollToCombinedTask(i, 0);
                            taskAdapter.requestTaskGlowAnimation(selectedTask);
                            break;

                        case 1:
                            scrollToCombinedTask(i, -1000);
                            taskAdapter.requestTaskGlowAnimation(selectedTask);
                            break;

                        default:
                            scrollToCombinedTask(i, 0);
                            showCombinedTasksList(selectedCombinedTask, selectedTask);
                            break;
                    }
                    // Stops at the first combined task that contains the target.
                    break;
                }
            }
            // Cleared whether or not a match was found, so a missing task is not looked for again.
            preSelectedTask = null;
        }
    }

    private void setupUIComponents()
    {
        toolbar.inflateMenu(R.menu.ts_tasks_menu);
        // getArguments must be non-null here; for example CUURENT_POINT 2 and TOTAL_POINT 5 fill
        // the stop_num_of_num string with 2 and 5.
        title.setText(getString(R.string.stop_num_of_num,
                getArguments().getInt(CUURENT_POINT),
                getArguments().getInt(TOTAL_POINT)));
        toolbar.setNavigationIcon(R.drawable.nav_back);

        taskLayoutManager = new LinearLayoutManagerX(getActivity());
        taskList.setLayoutManager(taskLayoutManager);
        scannerStatusLayout.registerBTService(BTServiceManager.getInstance());

        setupHeader();
        // A remote refresh is forced only when the bundle's tasks are not yet synced.
        requestTaskList(bundle, !bundle.isTasksSynced());
    }

    private void requestTaskList(final ABundle bundle, final boolean forceRefresh)
    {
        // display pull to refresh
        taskRefreshView.startRefreshing();

        TaskContextManager.getInstance().loadBundleTasks(getActivity(), bundle, forceRefresh, new TaskContextManager.BundleTasksContextListener() {
            @Override
            public void onBundleTasksLoadSuccess(ABundle b)
            {
                setupList();
                // With forceRefresh the local result leaves the spinner running until the
                // remote-success or failure callback stops it.
                if (!forceRefresh) {
                    taskRefreshView.stopRefreshing();
                }
            }

            @Override
            public void onBundleTasksRemoteLoadSuccess(ABundle b)
            {
                setupList();
                taskRefreshView.stopRefreshing();
            }

            @Override
            public void onBundleTasksLoadFailed(Exception ex)
            {
                // Shows the exception's message as a short toast.
                Utils.showToastOnMainThread(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT);
                taskRefreshView.stopRefreshing();
            }
        });
    }

    private void setupHeader()
    {
        // A network setting can hide the point's start time entirely.
        if (TaskContextManager.getInstance().getNetworkSettings().hidePointTimestamps) {
            pointStartTime.setVisibility(View.GONE);
        }
        else {
            pointStartTime.setText(point.getStartTime());
            pointStartTime.setVisibility(View.VISIBLE);
        }

        // The address comes from the nested point field of APoint.
        pointAddress.setText(point.point.getFormattedSLAddress());
    }

    private void setupEmptyView()
    {
        // Fills the shared empty layout; the tutorial link only shows a toast.
        final TextView emptyTxt = (TextView) emptyView.findViewById(R.id.empty_text);
        final TextView tutorialTxt = (TextView) emptyView.findViewById(R.id.tutorial_text);
        emptyTxt.setText(R.string.no_tasks_msg);
        tutorialTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Utils.showToast(getActivity(), getString(R.string.construction_msg), Toast.LENGTH_SHORT);
            }
        });

        // RecyclerViewX switches to this view when the adapter has no items.
        taskList.setEmptyView(emptyView);
    }

    private void setupList()
    {
        // Callbacks may arrive after the fragment is detached, when getActivity returns null, and
        // then nothing is rebuilt; runOnUiThread moves the rebuild onto the main thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // A new adapter is made on every load over the point's current combined tasks;
                    // each override forwards to a fragment method.
                    taskAdapter = new ATSCombinedTaskAdapter(getActivity(), point.getCombinedTasks()) {

                        @Override
                        void onTaskSelected(ATSTask task, ATSCombinedTask combinedTask)
                        {
                            ATSCombinedTaskFragment.this.showTaskInfo(task);
                        }

                        @Override
                        void onCallResource(ATSTaskResource taskResource, ATSCombinedTask combinedTask)
                        {
                            ATSCombinedTaskFragment.this.callResource(taskResource);
                        }

                        @Override
                        void onActionSelected(ATaskAction action, ATSCombinedTask combinedTask)
                        {
                            ATSCombinedTaskFragment.this.performAction(action, combinedTask);
                        }

                        @Override
                        void onMoreTaskSelected(ATSCombinedTask combinedTask)
                        {
                            ATSCombinedTaskFragment.this.showCombinedTasksList(combinedTask, null);
                        }

                        @Override
                        void onMoreParcelSelected(ATSTask task, ATSCombinedTask combinedTask) {
                            ATSCombinedTaskFragment.this.showTaskParcelInfo(task);
                        }
                    };

                    taskList.setAdapter(taskAdapter);
                    setupEmptyView();
                    // Runs after setAdapter so the preselected task can be scrolled to and
                    // animated.
                    openPreSelectedTask();
                }
            });
        }
    }

    private void showTaskInfo(ATSTask task)
    {
        TSTaskInfoFragment taskInfoFragment = new TSTaskInfoFragment();
        // Shown as a dialog through the child fragment manager.
        taskInfoFragment.setupPickupDropOff(bundle, task);
        taskInfoFragment.show(getChildFragmentManager(), null);
    }

    private void callResource(ATSTaskResource taskResource)
    {
        // Dials the resource's phoneNumber.
        AppUtils.tryMakeCall(getActivity(), taskResource.phoneNumber);
    }

    private void performAction(final ATaskAction action, ATSCombinedTask combinedTask)
    {
        // The map gets the parent fragment, the literal 1, the combined task's task ids as JSON
        // and this fragment as listener; its onActionRequest comes back into performAction, so
        // follow-up actions take the same path.
        new CourierTaskActionMap(getActivity(), getParentFragment(),
                1,
                combinedTask.getTaskIdsJsonArray(), combinedTask, this)
                .requestWithParcelSelectionIdentifier(action);
    }

    private void showCombinedTasksList(ATSCombinedTask combinedTask, ATSTask preSelectedTask)
    {
        // The nested list shares bundle and point, receives the current query, and reports open
        // requests back through requestOpenFragment; preSelectedTask is null when opened from the
        // "more" button.
        ATSTaskListFragment listDialog = new ATSTaskListFragment();
        listDialog.setBundle(bundle);
        listDialog.setPoint(point);
        listDialog.setPreSelectedTask(preSelectedTask);
        listDialog.setCombinedTask(combinedTask);
        listDialog.setFragmentListener(this);
        Bundle args = new Bundle();
        args.putString("search_query", appliedSearch);
        listDialog.setArguments(args);

        // Added inside R.id.contents rather than as a dialog.
        requestAddChildFragment(R.id.contents, listDialog);
    }

    private void showTaskParcelInfo(ATSTask task) {
        TSTaskInfoFragment taskInfoFragment = new TSTaskInfoFragment();
        taskInfoFragment.setupPickupDropOff(bundle, task);
        Bundle args = new Bundle();
        // Differs from showTaskInfo only by this "initial_page_index" argument of 1.
        args.putInt("initial_page_index", 1);
        taskInfoFragment.setArguments(args);
        taskInfoFragment.show(getChildFragmentManager(), null);
    }

    private void setupListeners()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Passes true here, while the deletion and update handlers pass false.
                onBackButtonPressed(true);
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Toolbar menu clicks reuse onOptionsItemSelected, so both paths behave the same.
                return onOptionsItemSelected(item);
            }
        });

        taskRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A manual pull always forces a remote refresh.
                requestTaskList(bundle, true);
            }
        });
    }

    private void clearSearchInBackground(final boolean notify)
    {
        // Runs clearSearch on a new thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearSearch(notify);
            }
        }).start();
    }

    private void clearSearch(boolean notify)
    {
        // Resets the query to an empty string.
        appliedSearch = new String();
        // Highlights are reset on every task of the point only when a previous search reported
        // matches.
        if (lastSearchedCnt > 0) {
            lastSearchedCnt = 0;
            ArrayList<ATSTask> tasks = point.getTasks();
            for (int i = 0; i < tasks.size(); i++) {
                ATSTask task = tasks.get(i);
                task.setSearchHighLighted(false);
            }
        }

        // notifyTaskChanges posts the adapter update to the UI thread.
        if (notify) {
            notifyTaskChanges();
        }
    }

    public void setBundle(ABundle bundle)
    {
        // Also called by updatedBundles when the bundle is replaced.
        this.bundle = bundle;
    }

    public void setPoint(APoint point)
    {
        // Also called by updatedBundles with the matching point of a replaced bundle.
        this.point = point;
    }

    private void notifyTaskChanges()
    {
        // Skipped when detached; the adapter check covers updates that arrive before the first
        // load builds it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (taskAdapter != null) {
                        // Re-reads combined tasks from point, so a point replaced by
                        // updatedBundles is picked up.
                        taskAdapter.updateCombinedTasks(point.getCombinedTasks());
                    }
                }
            });
        }
    }

    private boolean scrollToCombinedTask(int combinedTaskIdx, int offset)
    {
        // A negative index shows the "selected task has been updated" toast and returns false
        // instead of scrolling.
        if (combinedTaskIdx >= 0) {
            taskLayoutManager.scrollToPositionWithOffset(combinedTaskIdx, offset);
            return true;
        }

        Utils.showToastOnMainThread(getActivity(), getString(R.string.selected_task_has_been_updated), Toast.LENGTH_SHORT);
        return false;
    }

    //
    //  TaskContextManagerListener handlers
    //
    @Override
    public void addedBundles(ArrayList<ABucketUpdate> addedBundles)
    {
    }

    @Override
    public void deletedBundles(ArrayList<ABucketUpdate> deletedBundles)
    {
        // Closes the screen once the current bundle is among the deleted ones.
        for (ABucketUpdate update : deletedBundles) {
            if (update.getBundle().equals(bundle)) {
                onBackButtonPressed(false);
                break;
            }
        }
    }

    @Override
    public void updatedBundles(ArrayList<ABundleReplace> updatedBundles)
    {
        for (ABundleReplace update : updatedBundles) {
            // Matches the replaced bundle by equality with the old one, then switches to the new
            // bundle.
            if (update.getOldBucketUpdate().getBundle().equals(bundle)) {
                setBundle(update.getNewBuckeUpdate().getBundle());

                boolean foundPoint = false;
                ABundle updatedBundle = update.getNewBuckeUpdate().getBundle();
                for (APoint point : updatedBundle.points) {
                    // Points are matched by formatted address because the new bundle holds new
                    // point objects; if no point has the current address, the screen closes.
                    if (point.point.getFormattedAddress().equals(this.point.point.getFormattedAddress())) {
                        setPoint(point);
                        foundPoint = true;
                        break;
                    }
                }

                if (foundPoint) notifyTaskChanges();
                else onBackButtonPressed(false);
                // Only the first matching replacement is applied.
                break;
            }
        }
    }

    @Override
    public void addedTasks(ArrayList<ABundleUpdate> addedTasks)
    {
        // Any added, deleted or updated task refreshes the list, without checking which bundle it
        // belongs to.
        notifyTaskChanges();
    }

    @Override
    public void deletedTasks(ArrayList<ABundleUpdate> deletedTasks)
    {
        notifyTaskChanges();
    }

    @Override
    public void updatedTasks(ArrayList<ATaskReplace> updatedTasks)
    {
        notifyTaskChanges();
    }

    @Override
    public void updateProcessingStatus(ABundleUpdate update)
    {
        // Processing status changes refresh the list only for this fragment's point.
        if (update.getPoint().equals(point)) {
            notifyTaskChanges();
        }
    }


    //
    //  CourierTaskActionMap.CourierTaskActionMapListener handler
    //
    @Override
    public void onActionRequest(ATaskAction action, ATSCombinedTask combinedTask) {
        // Requests from the action map go back through performAction, which builds a new map for
        // the next action.
        performAction(action, combinedTask);
    }

    @Override
    public void onActionCompleted() {

    }

    //
    //  ATSTaskListFragmentListener handler
    //
    @Override
    public boolean requestOpenFragment(Fragment fragment)
    {
        // Prefers the home activity's top-level stack; otherwise nests the fragment inside
        // R.id.contents and returns that call's result.
        boolean handled = false;
        if (getActivity() instanceof TSHomeActivity) {
            TSHomeActivity homeActivity = (TSHomeActivity) getActivity();
            homeActivity.requestAddOnTopFragment(fragment);
            handled = true;
        }
        else {
            handled = requestAddChildFragment(R.id.contents, fragment);
        }
        return handled;
    }

    // Setters
    public void setPreSelectedTask(ATSTask preSelectedTask) {
        // Must be set before the list loads for openPreSelectedTask to find the task.
        this.preSelectedTask = preSelectedTask;
    }

}
