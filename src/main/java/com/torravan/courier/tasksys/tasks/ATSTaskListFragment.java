/*
 * Shows the tasks of one combined task at a point: a header with start time, address and contact
 * number, a recycler list of task cards, and action buttons. The setters must be called before the
 * view is created, because onCreateView reads combinedTask, point and the other fields they
 * supply. The fragment registers with TaskContextManager in onCreateView and unregisters in
 * onDestroyView. In between, task add, update and delete events either refresh the list or leave
 * the screen when the combined task is no longer part of the point. Action buttons forward their
 * tagged action to fragmentListener, and task cards open a TSTaskInfoFragment dialog.
 */
package com.torravan.courier.tasksys.tasks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravan.common.customwidget.LinearLayoutManagerX;
import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.manager.TSFragmentX;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.AppUtils;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.context.updates.ABucketUpdate;
import com.torravan.courier.tasksys.context.updates.ABundleReplace;
import com.torravan.courier.tasksys.context.updates.ABundleUpdate;
import com.torravan.courier.tasksys.context.updates.ATaskReplace;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.tasksys.tasks.actions.map.courier.CourierTaskActionMap;
import com.torravan.courier.tasksys.tasks.info.TSTaskInfoFragment;

import java.util.ArrayList;

public class ATSTaskListFragment extends TSFragmentX implements CourierTaskActionMap.CourierTaskActionMapListener,
        TaskContextManager.TaskContextManagerListener {

    public static final String SEARCH_QUERY = "search_query";

    private TextView pointStartTime;
    private TextView pointAddress;
    private RecyclerViewX taskList;
    private LinearLayout taskActionLayout;
    private AppCompatButton leftAction;
    private AppCompatButton rightAction;
    private Toolbar toolbar;
    private TextView title;
    private TextView callContactTxt;

    private APoint point;
    private ABundle bundle;
    private ATSCombinedTask combinedTask;
    private ATSTaskListAdapter taskAdapter;
    private ATSTaskListFragmentListener fragmentListener;
    private View.OnClickListener actionClickListener;
    private LinearLayoutManagerX taskLayoutManager;
    /**
     * Task to scroll to and glow once the view exists; null means no preselection.
     */
    private ATSTask preSelectedTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_fragment_task_list, container, false);

        taskList = (RecyclerViewX) view.findViewById(R.id.task_list);
        pointStartTime = (TextView) view.findViewById(R.id.point_start_time);
        pointAddress = (TextView) view.findViewById(R.id.point_address);
        callContactTxt = (TextView) view.findViewById(R.id.task_contact_number);
        taskActionLayout = (LinearLayout) view.findViewById(R.id.task_action_layout);
        leftAction = (AppCompatButton)view.findViewById(R.id.left_action);
        rightAction = (AppCompatButton)view.findViewById(R.id.right_action);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        title = (TextView) view.findViewById(R.id.task_list_title);

        // setupList calls runOnUiThread from the UI thread, which runs the action at once. So
        // taskAdapter exists before onViewCreated and any context callback use it.
        setupUIComponents();
        setupListeners();
        // Pairs with the unregister in onDestroyView, so update callbacks arrive only while the
        // view exists.
        TaskContextManager.getInstance().registerListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, when the adapter and layout manager are both set.
        scrollNGlowPreSelectedTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        switch (id) {
            // Search is delegated only when hosted by TSHomeActivity. Under any other host nothing
            // happens, but the item still counts as handled.
            case R.id.action_search:
                if (getActivity() instanceof TSHomeActivity) {
                    ((TSHomeActivity)getActivity()).requestGlobalSearch();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TaskContextManager.getInstance().unregisterListener(this);
    }

    private void setupUIComponents() {
        toolbar.inflateMenu(R.menu.ts_tasks_menu);
        toolbar.setNavigationIcon(R.drawable.nav_back);
        // combinedTask must already be set through setCombinedTask.
        title.setText(combinedTask.getDescription());

        taskLayoutManager = new LinearLayoutManagerX(getActivity());
        taskList.setLayoutManager(taskLayoutManager);
        setupHeader();
        setupList();
        setupActions();
    }

    private void scrollNGlowPreSelectedTask() {
        if (preSelectedTask!=null) {
            // indexOf relies on equals. If the task is no longer in the list (index -1), the user
            // is told by a toast that the selection has changed.
            int index = taskAdapter.getTasks().indexOf(preSelectedTask);
            if (index>=0) {
                taskLayoutManager.scrollToPosition(index);
                taskAdapter.requestTaskGlowAnimation(preSelectedTask);
            } else {
                Utils.showToastOnMainThread(getActivity(), getString(R.string.selected_task_has_been_updated), 0);
            }
        }
    }

    private void setupActions() {
        // With no first task, the buttons are set up from an empty action list. The enabled flag
        // is the inverse of the combined task's processing state.
        ATSTask task = combinedTask.getFirstTask();
        if (task==null) {
            ATSCombinedTaskAdapter.TSTaskViewHolder.setupActions(taskActionLayout, leftAction, rightAction, new ArrayList<ATaskAction>(), !combinedTask.isProcessing());
        } else {
            ATSCombinedTaskAdapter.TSTaskViewHolder.setupActions(taskActionLayout, leftAction, rightAction, task.actions, !combinedTask.isProcessing());
        }
    }

    private void setupListeners() {
        callContactTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ATSTask firstTask = combinedTask.getFirstTask();
                if (firstTask != null) {
                    // The call goes to the first task's target phone number, the same number the
                    // header displays.
                    AppUtils.tryMakeCall(getActivity(), firstTask.targetResource.phoneNumber);
                }
            }
        });

        actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                // Clicks are ignored unless the button's tag is an ATaskAction and a listener is
                // set.
                if (tag instanceof ATaskAction && fragmentListener!=null) {
                    fragmentListener.onActionRequest((ATaskAction)tag, combinedTask);
                }
            }
        };
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonPressed(true);
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Toolbar menu clicks go through the same handling as options menu items.
                return onOptionsItemSelected(menuItem);
            }
        });
        rightAction.setOnClickListener(actionClickListener);
        leftAction.setOnClickListener(actionClickListener);
    }

    private void setupHeader() {
        // A network setting can hide timestamps; otherwise the point's start time is shown.
        if(TaskContextManager.getInstance().getNetworkSettings().hidePointTimestamps) {
            pointStartTime.setVisibility(View.GONE);
        } else {
            pointStartTime.setText(point.getStartTime());
            pointStartTime.setVisibility(View.VISIBLE);
        }
        pointAddress.setText(point.point.getFormattedSLAddress());
        ATSTask firstTask = combinedTask.getFirstTask();
        if (firstTask != null) {
            callContactTxt.setText(firstTask.targetResource.phoneNumber);
        }
    }

    private void setupList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both callbacks open TSTaskInfoFragment as a dialog on the child fragment
                    // manager, set up with the bundle and the clicked task. The more-parcels path
                    // also passes initial_page_index 1 as an argument.
                    taskAdapter = new ATSTaskListAdapter(getActivity(), combinedTask.getTasks()) {
                        @Override
                        void onTaskSelected(ATSTask task) {
                            TSTaskInfoFragment taskInfoFragment = new TSTaskInfoFragment();
                            taskInfoFragment.setupPickupDropOff(bundle, task);
                            taskInfoFragment.show(getChildFragmentManager(), null);
                        }

                        @Override
                        void onMoreParcelSelected(ATSTask task) {
                            TSTaskInfoFragment taskInfoFragment = new TSTaskInfoFragment();
                            taskInfoFragment.setupPickupDropOff(bundle, task);
                            Bundle args = new Bundle();
                            args.putInt("initial_page_index", 1);
                            taskInfoFragment.setArguments(args);
                            taskInfoFragment.show(getChildFragmentManager(), null);
                        }
                    };
                    taskList.setAdapter(taskAdapter);
                }
            });
        }
    }

    /**
     * Set before the fragment's view is created; setupTaskInfo dialogs read this bundle.
     */
    public void setBundle(ABundle bundle) {
        this.bundle = bundle;
    }

    public void setCombinedTask(ATSCombinedTask combinedTask) {
        this.combinedTask = combinedTask;
    }

    public void setPoint(APoint point) {
        this.point = point;
    }

    public void setPreSelectedTask(ATSTask selectedTask) {
        this.preSelectedTask = selectedTask;
    }

    public void setFragmentListener(ATSTaskListFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /**
     * Bundle-level events need no reaction here.
     */
    @Override
    public void deletedBundles(ArrayList<ABucketUpdate> bundleTaskUpdates) {
    }

    @Override
    public void updatedTasks(ArrayList<ATaskReplace> taskReplacers) {
        // Task replacements may add, drop or change rows of this combined task, so the same check
        // runs as for additions and deletions.
        notifyTaskChanges();
    }

    @Override
    public void updatedBundles(ArrayList<ABundleReplace> bundleReplacers) {
    }

    @Override
    public void addedTasks(ArrayList<ABundleUpdate> bundleTaskUpdates) {
        notifyTaskChanges();
    }

    @Override
    public void deletedTasks(ArrayList<ABundleUpdate> bundleTaskUpdates) {
        notifyTaskChanges();
    }

    @Override
    public void addedBundles(ArrayList<ABucketUpdate> bundleTaskUpdates) {
    }

    @Override
    public void updateProcessingStatus(ABundleUpdate bundleTaskUpdate) {
        // Only processing changes for this fragment's point matter. setupActions reruns on the UI
        // thread so the buttons' enabled state follows the new processing state.
        if (bundleTaskUpdate.getPoint().equals(point) && getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupActions();
                }
            });
        }
    }

    /**
     * Linear search by equals over the point's combined tasks. If this combined task is gone, the
     * screen is left with onBackButtonPressed(false); otherwise the list is refreshed.
     */
    private void notifyTaskChanges() {
        boolean found = false;
        for (ATSCombinedTask task: point.getCombinedTasks()) {
            if(task.equals(combinedTask)) {
                found = true;
                break;
            }
        }
        if (!found) {
            onBackButtonPressed(false);
        } else {
            notifyTaskUpdate();
        }
    }

    private void notifyTaskUpdate() {
        if (getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebinds all rows, since the event does not say which tasks changed.
                    taskAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onActionCompleted() {

    }

    @Override
    public boolean requestOpenFragment(Fragment fragment) {
        boolean added = true;
        if (getActivity() instanceof TSHomeActivity) {
            TSHomeActivity activity = (TSHomeActivity) getActivity();
            activity.requestAddOnTopFragment(fragment);
        } else {
            added = requestAddChildFragment(R.id.contents, fragment);
        }

        return added;
    }

    /**
     * Receives the action chosen from the left or right button together with the combined task it
     * belongs to.
     */
    public interface ATSTaskListFragmentListener {
        void onActionRequest(ATaskAction action, ATSCombinedTask combinedTask);
    }
}
