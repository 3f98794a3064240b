/*
 * Shows the tasks of a combined task as a checkable package list, lets the courier pick some or
 * all of them, and runs the configured task action on only the picked ones. The list adapter is
 * built on a background thread and attached on the UI thread. A search child fragment reads the
 * adapter's tasks and check states, and choosing a result scrolls to and checks that task in the
 * main list. While its view exists the dialog listens to the shared task context manager, and it
 * force-closes when the combined task empties or the adapter reports inconsistency. The combined
 * task must be set before the view is created, because onCreateView reads it at once.
 */
package com.torravan.courier.tasksys.tasks.actions.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.dialogs.AlertDialogs;
import com.torravan.common.manager.DialogFragmentX;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.search.predicates.ATSCheckTaskPredicate;
import com.torravan.common.model.tasksys.search.predicates.ATSPredicate;
import com.torravan.common.model.tasksys.tasks.ATSCheckTask;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.model.tasksys.tasks.ATSTaskCPStatus;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.scanner.status.BtScannerStatusLayout;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.context.updates.ABucketUpdate;
import com.torravan.courier.tasksys.context.updates.ABundleReplace;
import com.torravan.courier.tasksys.context.updates.ABundleUpdate;
import com.torravan.courier.tasksys.context.updates.ATaskReplace;
import com.torravan.courier.tasksys.search.TSSearchFragment;
import com.torravan.courier.tasksys.tasks.actions.map.courier.CourierTaskActionMap;

import java.util.ArrayList;

/**
 * The same instance is handed to the search fragment, the action map and the context manager,
 * since it implements all three of their callback interfaces.
 */
public class TaskConfirmPackageDialog extends DialogFragmentX implements
        TSSearchFragment.TSSearchContentProvider,
        CourierTaskActionMap.CourierTaskActionMapListener,
        TaskContextManager.TaskContextManagerListener {

    private TaskConfirmPackageAdapter adapter;

    private RecyclerViewX packageList;
    private LinearLayoutManager packageLayoutManager;

    private ImageButton backBtn, searchBtn;
    private TextView title;
    private CheckBox selectAllCheck;
    private String selectAllText;
    private AppCompatButton nextBtn;

    /**
     * Source of the listed tasks; requestedTaskSelection can replace it while the dialog is open.
     */
    private ATSCombinedTask combinedTask;
    /**
     * Passed unchanged to CourierTaskActionMap when the action is requested.
     */
    private int actionFor;
    private ATaskAction taskAction;
    /**
     * Checked and scrolled to each time the list is rebuilt in setupList.
     */
    private ATSTask recentSelectedTask; // already expected as checked

    /**
     * Kept in a field so it can be detached while the select-all box is synced from the adapter,
     * which stops that sync from calling selectAll again.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private TSSearchFragment searchFragment;
    private TaskCPRecyclerAdapter searchAdapter;

    private BtScannerStatusLayout scannerStatusLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ts_view_cnfrm_pkg, container, false);

        // On a restored instance none of the following runs, so the returned view gets no views,
        // listeners, adapter or context registration.
        if (savedInstanceState == null) {
            backBtn = (ImageButton) v.findViewById(R.id.back);
            searchBtn = (ImageButton) v.findViewById(R.id.search);
            title = (TextView) v.findViewById(R.id.title);
            nextBtn = (AppCompatButton) v.findViewById(R.id.next);
            packageList = (RecyclerViewX) v.findViewById(R.id.package_detail_list);
            selectAllCheck = (CheckBox) v.findViewById(R.id.select_all_check);
            scannerStatusLayout = (BtScannerStatusLayout) v.findViewById(R.id.scanner_info);

            setUIComponents();
            initializeListeners();
            // The adapter stays null until the background thread and its UI post finish, which is
            // why later handlers test it for null.
            setupListInBackground();

            // Paired with the unregister in onDestroyView, so updates arrive only while the view
            // exists.
            TaskContextManager.getInstance().registerListener(this);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        TaskContextManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onBackButtonPressed() {
        dismiss();
    }

    @Override
    public void dismiss() {
        Log.d("Task Confirm Dialog dismiss called!!");
        // Order matters: an open child fragment is closed first; otherwise, if any package is
        // checked, a confirmation is shown and the dialog stays open; only then does it actually
        // close.
        if (!popChild()) {
            if(!requestConfirmDismiss())
                super.dismiss();
        }
    }

    /**
     * Handle Task context Updates (TaskContextManager Listener)
     */

    private void handleUpdates() {
        // Context callbacks may arrive off the UI thread, so the check and refresh are posted to
        // it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment can be detached between posting and
                    // running.
                    if (getActivity() != null) {
                        // An emptied combined task or an inconsistent adapter closes the dialog
                        // without asking for confirmation; otherwise only the rows are redrawn.
                        if (combinedTask.isEmpty() ||
                                (adapter != null && adapter.isInconsistent())) {
                            forceDismiss();
                        } else if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private void forceDismiss() {
        popAllChild();

        Utils.showToastOnMainThread(getActivity(), getString(R.string.group_task_updated),
                Toast.LENGTH_SHORT);

        // Calls the base dismiss directly so the overridden child-pop and confirmation chain is
        // skipped.
        super.dismiss();
    }

    private void popAllChild() {
        // The count is read once; popBackStack only queues a pop, so calling it count times
        // removes every entry present at the start.
        int stackCount = getChildFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < stackCount; i++) {
            try {
                getChildFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At popAllChild() of TaskConfirmPackageDialog");
            }
        }
    }

    /**
     * Returns true only when an alert was shown, meaning an adapter exists and has a checked
     * package; the Yes button then closes the dialog through the base dismiss, and No leaves it
     * open.
     */
    private boolean requestConfirmDismiss() {
        boolean status = adapter != null && adapter.isAnyChecked();
        if (status) {
            AlertDialogs.actionAlert(
                    getContext(), getString(R.string.confirm), getString(R.string.yes), getString(R.string.no),
                    getString(R.string.confirm_package_exit_dialog),
                    new AlertDialogs.ActionListeners() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            TaskConfirmPackageDialog.super.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        return status;
    }

    private boolean popChild() {
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            try {
                // Pops synchronously so the caller learns at once whether a child was removed; an
                // exception is logged and treated as nothing popped.
                return getChildFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At popChild() of TaskConfirmPackageDialog");
            }
        }
        return false;
    }

    private void initializeListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchFragment();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the adapter has not been built yet, the resulting NullPointerException is
                    // caught below and its message shown.
                    ArrayList<ATSTask> checkedTasks = adapter.getCheckedTasks();
                    // Example: with 3 tasks and 2 checked, the partial-selection confirmation is
                    // shown; with all 3 checked the action runs directly; with none, only an alert
                    // appears.
                    if (checkedTasks.size() == 0) {
                        Utils.alert(getActivity(), getString(R.string.no_parcel_selected));
                    } else if (checkedTasks.size() != adapter.getTasks().size()) { // partial tasks selected
                        confirmPartialSelection(checkedTasks);
                    } else {
                        requestAction(checkedTasks);
                    }
                } catch (JResponseError e) {
                    e.printStackTrace();
                    Utils.alert(getActivity(), e.getMessage());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Utils.alert(getActivity(), e.getMessage());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Utils.alert(getActivity(), e.getMessage());
                }
            }
        });

        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles every row in the adapter; the adapter then calls onCheckStatusChanged to
                // update the label text.
                adapter.selectAll(isChecked);
            }
        };
        selectAllCheck.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void requestAction(ArrayList<ATSTask> checkedTasks) {
        // The first checked task supplies the name, description and status of a new combined task
        // holding only the checked tasks; the local variable shadows the field, which is left
        // unchanged.
        ATSTask task = checkedTasks.get(0);
        ATSCombinedTask combinedTask = new ATSCombinedTask(task.name, task.description,
                task.status, checkedTasks);
        CourierTaskActionMap actionMap = new CourierTaskActionMap(getActivity(),
                this, actionFor, combinedTask.getTaskIdsJsonArray(), combinedTask, this);
        actionMap.request(taskAction);
    }

    private void confirmPartialSelection(final ArrayList<ATSTask> checkedTasks) {
        AlertDialogs.actionAlert(getActivity(), getString(R.string.confirm),
                getString(R.string.partial_parcel_sel_message),
                new AlertDialogs.ActionListeners() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // The partial selection goes ahead only on the positive answer; the
                        // negative answer does nothing.
                        requestAction(checkedTasks);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {

                    }
                });
    }

    private void setupListInBackground() {
        // setupList is synchronized, so rebuilds started close together by requestedTaskSelection
        // run one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setupList();
            }
        }).start();
    }

    /**
     * Calls anonymous TaskConfirmPackageAdapter extension class and
     * adds Adapter into the RecyclerViewX
     */
    private synchronized void setupList() {
        // Built off the UI thread over the current combined task's tasks; only attaching it to the
        // RecyclerView is posted to the UI thread.
        adapter = new TaskConfirmPackageAdapter(getActivity(), combinedTask.getTasks()) {
            @Override
            public void onCheckStatusChanged() {
                // The listener is removed before setChecked so the programmatic change does not
                // trigger selectAll and overwrite the user's row choices; it is restored right
                // after.
                if (selectAllCheck.getVisibility() == View.VISIBLE) {
                    selectAllCheck.setOnCheckedChangeListener(null);
                    selectAllCheck.setChecked(adapter.isAllChecked());
                    selectAllCheck.setOnCheckedChangeListener(checkedChangeListener);
                    setSelectAllText(adapter.getCheckedTasksCount());
                }
            }
        };

        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    packageLayoutManager =
                            new LinearLayoutManager(getActivity());
                    packageList.setLayoutManager(packageLayoutManager);
                    packageList.setAdapter(adapter);

                    // Done after setAdapter so the preselected task exists in the attached list
                    // before it is checked and scrolled to.
                    if (recentSelectedTask != null) {
                        adapter.setTaskCheckStatus(recentSelectedTask, true);
                        scrollToTask(recentSelectedTask);
                    }

                }
            });
    }

    /** Search Fragments and Adapter */

    private void openSearchFragment() {
        // The previous search adapter's items are cleared and dropped; getAdapter builds a fresh
        // one on demand.
        if (searchAdapter != null) {
            searchAdapter.getItems().clear();
            searchAdapter = null;
        }
        searchFragment = new TSSearchFragment();
        searchFragment.contentListener = this;
        // Shown through the child fragment manager so that back or dismiss closes it before the
        // dialog itself.
        searchFragment.show(getChildFragmentManager(), null);
    }

    /** Dismiss Search Fragment */

    private void dismissSearchFragment() {
        // If no search is open, the NullPointerException is logged and the fields after the
        // failing statement keep their values.
        try {
            searchFragment.dismiss();
            searchFragment = null;
            searchAdapter.getItems().clear();
            searchAdapter = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At dismissSearch of TaskConfirmPackageDialog");
        }
    }

    /**
     * Scroll to TaskHeader position in the List
     *
     * @return true if the task was found in the list
     */
    private boolean scrollToTask(ATSTask task) {
        boolean scrolled = false;
        // A negative index means the task is not in the list; a toast is shown and false is
        // returned, so a search selection then leaves check states untouched.
        final int index = adapter.getItemPosition(task);
        if (index >= 0) {
            // Posted so the scroll runs after the list has been laid out.
            packageList.post(new Runnable() {
                @Override
                public void run() {
                    packageLayoutManager.scrollToPositionWithOffset(index, 0);
                }
            });
            scrolled = true;
        } else {
            Utils.showToastOnMainThread(getActivity(), getString(R.string.selected_task_has_been_updated), Toast.LENGTH_SHORT);
        }
        return scrolled;
    }

    private void setUIComponents() {
        scannerStatusLayout.registerBTService(BTServiceManager.getInstance());

        // Example: two deliveries with 3 and 1 items give 4 parcels and 2 deliveries, so both
        // plural words are used; a count of 0 or 1 takes the singular word.
        if (TaskContextManager.getInstance().getNetworkSettings().enableSelectAllTasks) {
            int parcelCnt = getItemsCount();
            int deliveryCnt = combinedTask.getTasks().size();
            selectAllText = getString(R.string.select_all_parcel_in_deliveries,
                    parcelCnt, getString(parcelCnt > 1 ? R.string.parcels : R.string.parcel).toLowerCase(),
                    deliveryCnt, getString(deliveryCnt > 1 ? R.string.deliveries : R.string.delivery).toLowerCase());

            setSelectAllText(0);
            selectAllCheck.setVisibility(View.VISIBLE);
        } else {
            // While the box is hidden, onCheckStatusChanged skips label updates, so this empty
            // text is never shown.
            selectAllText = "";
            selectAllCheck.setVisibility(View.GONE);
        }
        title.setText(combinedTask.getDescription());
    }

    private void setSelectAllText(int checkedTaskCnt) {
        // With 0 checked only the base text is shown; with 2 checked, the count_selected string
        // formatted with 2 is placed before it.
        if (checkedTaskCnt <= 0) {
            selectAllCheck.setText(selectAllText);
        } else {
            selectAllCheck.setText(getString(R.string.count_selected, checkedTaskCnt) + selectAllText);
        }
    }

    /**
     * Selects the given task, switching to the given combined task first
     * if it differs from the current one
     *
     * @param combinedTask combined task containing the task
     * @param task         task to select
     * @param action       task related action
     */
    public void requestedTaskSelection(ATSCombinedTask combinedTask,
                                       final ATSTask task, final ATaskAction action) {
        // For the same combined task only the check and scroll are applied and the action stays as
        // it was; for a different one the task, selection and action are replaced and the header
        // and list are rebuilt, with the new task checked by setupList.
        if (this.combinedTask.equals(combinedTask)) {
            setRecentSelectedTask(task);
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setTaskCheckStatus(task, true);
                            scrollToTask(task);
                        }
                    }
                });
        } else {
            setCombinedTask(combinedTask);
            setRecentSelectedTask(task);
            setTaskAction(action);

            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        setUIComponents();
                        setupListInBackground();
                    }
                });
        }
    }

    /**
     * Sums the item counts of every task to give the parcel total shown in the select-all text.
     */
    private int getItemsCount() {
        int count = 0;
        for (ATSTask task : combinedTask.getTasks()) {
            count += task.items.size();
        }
        return count;
    }

    /** Custom setter and getters */

    public ATSCombinedTask getCombinedTask() {
        return combinedTask;
    }

    public void setCombinedTask(ATSCombinedTask combinedTask) {
        this.combinedTask = combinedTask;
    }

    public void setActionFor(int actionFor) {
        this.actionFor = actionFor;
    }

    public ATaskAction getTaskAction() {
        return taskAction;
    }

    public void setTaskAction(ATaskAction taskAction) {
        this.taskAction = taskAction;
    }

    public void setRecentSelectedTask(ATSTask recentSelectedTask) {
        this.recentSelectedTask = recentSelectedTask;
    }

    /** Implementation of listeners and contentProvider Method calls */

    private ArrayList<ATSCheckTask> getContentList(ArrayList<ATSTask> tasks,
                                                   ArrayList<ATSTaskCPStatus> checkStatus) {
        ArrayList<ATSCheckTask> searchContentList = new ArrayList<ATSCheckTask>();

        // Pairs tasks and check states by index and stops at the end of the shorter list.
        for (int i = 0; i < tasks.size() && i < checkStatus.size(); i++) {
            searchContentList.add(new ATSCheckTask(tasks.get(i), checkStatus.get(i).isGroupCheked()));
        }

        return searchContentList;
    }

    private void initSearchContent(ArrayList<ATSCheckTask> content) {
        // Picking a search result scrolls the main list, and the check state is applied only when
        // the task is found there.
        searchAdapter = new TaskCPRecyclerAdapter(getActivity(),
                content) {
            @Override
            void onItemSelected(ATSTask task, boolean isChecked) {
                if (scrollToTask(task)) {
                    adapter.setTaskCheckStatus(task, isChecked);
                }
            }
        };
    }

    /**
     * Interface needs to be implemented to get Task and Bundle Updates
     */

    @Override
    public void deletedBundles(ArrayList<ABucketUpdate> bucketUpdates) {
        // Bundle deletions and replacements, and task additions, deletions and updates all refresh
        // or close the dialog; bundle additions and processing-status changes are ignored.
        handleUpdates();
    }

    @Override
    public void addedBundles(ArrayList<ABucketUpdate> bucketUpdates) {
    }

    @Override
    public void updatedBundles(ArrayList<ABundleReplace> bundleReplaces) {
        handleUpdates();
    }

    @Override
    public void updateProcessingStatus(ABundleUpdate aBundleUpdate) {
    }

    @Override
    public void deletedTasks(ArrayList<ABundleUpdate> bundleUpdates) {
        handleUpdates();
    }

    @Override
    public void addedTasks(ArrayList<ABundleUpdate> bundleUpdates) {
        handleUpdates();
    }

    @Override
    public void updatedTasks(ArrayList<ATaskReplace> taskReplaces) {
        handleUpdates();
    }

    @Override
    public ArrayList<? extends JsonObj> getContentList() {
        // Returns an empty list until the background setup has created the adapter.
        return (adapter == null) ?
                new ArrayList<>() : getContentList(adapter.getTasks(), adapter.getCheckStatus());
    }

    @Override
    public ATSPredicate getPredicate(String searchTxt) {
        return new ATSCheckTaskPredicate(searchTxt);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        if (searchAdapter == null) {
            // Created lazily over an empty list if search content has not been supplied yet.
            initSearchContent(new ArrayList<>());
        }
        return searchAdapter;
    }

    @Override
    public String getHint() {
        return getString(R.string.ts_search_hint);
    }

    @Override
    public boolean requestUpdateContent(ArrayList newContent) {
        // Swaps in a new search adapter over the supplied content and returns false.
        initSearchContent(newContent);
        return false;
    }

    @Override
    public boolean requestOpenFragment(Fragment fragment) {
        // Adds the requested fragment as a child into the contents container, so popChild can
        // remove it later.
        return requestAddChildFragment(R.id.contents, fragment);
    }

    @Override
    public void onActionCompleted() {
        // Called after the action requested in requestAction completes, and hands off to
        // selfDismiss.
        selfDismiss();
    }
}
