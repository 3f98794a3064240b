/*
 * Shows each sub-action of a multi-action as one page of a non-swipeable pager and steps the user
 * through the pages with two buttons, then submits everything at once. setMultiAction, and
 * normally setCombinedTask, setActionFor, setIds and setListener, must be called before the view
 * is created, because onCreateView builds the adapter from multiAction.subActions. Page selection
 * and callbacks from the child pages both run updateNavigationVisibility, which relabels the
 * buttons, swaps their handlers and enables Next/Done only once the current sub-action is
 * completed. Done runs a location check, then submits on a background thread through
 * TSOfflineActionRequestor. Success reports onMultiTaskCompleted and closes; any other close
 * reports onMultiTaskCancelled.
 */
package com.torravan.courier.tasksys.tasks.actions.multi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torravan.common.customwidget.ViewPagerX;
import com.torravan.common.location.LocationValidator;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskMultiAction;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.database.TSPendingAction;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionRequestor;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiTasksFragment extends FragmentX implements TSBaseActionFragment.TSChildActionFragmentListener {

    /**
     * Used only by the log call in tryAutoNavigate.
     */
    public static final String TAG = "ash_multi";
    private ViewPagerX taskListPager;
    private ATSCombinedTask combinedTask;
    private TextView title;
    private Button prevBtn, nextBtn;
    private TextView emptyText;

    /**
     * Built in initializeListeners and reassigned to the buttons page by page, so they must exist
     * before updateNavigationVisibility first runs.
     */
    private View.OnClickListener nextListener, doneListener, prevListener, closeListener;

    private MultiTasksAdapter adapter;
    private MultiTasksFragmentListener listener;

    private ATaskMultiAction multiAction;

    /**
     * Passed with ids into the multi-action request; ids are also turned into the requestor's key
     * string.
     */
    private int actionFor;
    private JSONArray ids;
    /**
     * Set only by a successful submit; dismiss checks it so a finished run is not also reported as
     * cancelled.
     */
    private boolean completed;

    public interface MultiTasksFragmentListener {
        void onMultiTaskCompleted(ATaskActionResponse actionResponse);
        void onMultiTaskCancelled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.ts_fragment_multi_task, container, false);
        // Views, adapter and listeners are set up for every newly created view, including a
        // restored one.
        prevBtn = rootView.findViewById(R.id.cancel);
        nextBtn = rootView.findViewById(R.id.done);
        taskListPager = rootView.findViewById(R.id.task_list);
        title = rootView.findViewById(R.id.title);
        emptyText = rootView.findViewById(R.id.empty_text);
        setupUIComponents();
        initializeListeners();
        // A fresh adapter starts on item 0, so the first page shows Close rather than Prev.
        updateNavigationVisibility(taskListPager.getCurrentItem());
        return rootView;
    }

    @Override
    public void onBackButtonPressed() {
        // Back does what the left button currently does: Prev on later pages, Close on the first.
        // It is ignored while a child view update has disabled the button.
        if (prevBtn.isEnabled()) prevBtn.performClick();
    }

    private void setupUIComponents() {
        prevBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);

        // With no sub-actions, updateNavigationVisibility falls into its out-of-range path:
        // position becomes -1, Close is shown, Next is hidden and the title reads step 0 of 0.
        if (multiAction.subActions.size() > 0) emptyText.setVisibility(View.GONE);
        else emptyText.setVisibility(View.VISIBLE);

        // The hook gives every TSBaseActionFragment page the combined task and makes this fragment
        // its listener, which is how the child callbacks at the end of the class arrive.
        adapter = new MultiTasksAdapter(getChildFragmentManager(), multiAction.subActions) {
            @Override
            protected void initializeFragment(TSBaseActionFragment fragment, ATaskAction taskAction) {
                fragment.setCombinedTask(combinedTask);
                fragment.setListener(MultiTasksFragment.this);
            }
        };
        taskListPager.setAdapter(adapter);
        // With swiping off, pages change only through the buttons, so the completion check on Next
        // cannot be bypassed.
        taskListPager.setSwipeable(false);
    }

    public void setActionFor(int actionFor) {
        this.actionFor = actionFor;
    }

    public void setIds(JSONArray ids) {
        this.ids = ids;
    }

    private void enableDisableNavigation(final boolean prevStatus, final boolean nextStatus) {
        Log.d("enableDisableNavigation with Previous: " + prevStatus + " Next Status: " + nextStatus);

        // Posting queues each change on the button's UI thread, so callers need not be on it; the
        // change lands after work already queued there.
        this.prevBtn.post(new Runnable() {
            @Override
            public void run() {
                prevBtn.setEnabled(prevStatus);
            }
        });
        this.nextBtn.post(new Runnable() {
            @Override
            public void run() {
                nextBtn.setEnabled(nextStatus);
            }
        });
    }

    private void updateNavigationVisibility(int position) {
        ATaskAction currTaskAction = null;
        // get throws only when position is out of range, for example on an empty list; forcing -1
        // then selects the Close branch and the hidden Next below.
        try {
            currTaskAction = multiAction.subActions.get(position);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            Log.e(ex.getMessage() + " At updateNavigationVisibility(...) of MultiTasksFragment");
            position = -1;
        }

        // Only pages after the first go back; for example position 1 shows Prev, while position 0
        // shows Close.
        if (position > 0) {
            prevBtn.setText(getString(R.string.prev));
            prevBtn.setOnClickListener(prevListener);
        } else {
            prevBtn.setText(getString(R.string.close));
            prevBtn.setOnClickListener(closeListener);
        }

        if (currTaskAction == null) {
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            // With 3 sub-actions, position 2 equals 3 - 1, so the last page shows Done and submits
            // instead of advancing.
            if (isLastPage(position)) {
                nextBtn.setText(getString(R.string.done));
                nextBtn.setOnClickListener(doneListener);
            } else {
                nextBtn.setText(getString(R.string.next));
                nextBtn.setOnClickListener(nextListener);
            }

            boolean status = getNavigationEnableStatus(position);
            Log.d("Disable Next: " + status);
            nextBtn.setEnabled(status);
        }

        // The step shown is 1-based: position 1 of 3 pages reads as step 2 of 3.
        title.setText(getString(R.string.complete_steps_msg, position+1, adapter.getCount()));
    }

    /**
     * No bounds check; callers pass the pager's current item, which is in range whenever pages
     * exist.
     */
    private boolean getNavigationEnableStatus(int position) {
        ATaskAction currTaskAction = multiAction.subActions.get(position);
        return currTaskAction.isCompleted;
    }

    private boolean isLastPage(int position) {
        return position == adapter.getCount() - 1;
    }

    /**
     * Called when a child page asks to move on. It advances only if the step is completed and is
     * not the last one, and it does so by clicking Next so the normal handler runs; on the last
     * page the user must press Done.
     */
    private void tryAutoNavigate() {
        ATaskAction currTaskAction = multiAction.subActions.get(taskListPager.getCurrentItem());
        if (currTaskAction.isCompleted && !isLastPage(taskListPager.getCurrentItem())) {
            nextBtn.performClick();
        } else {
            Log.d(TAG, "Failed to navigate!!");
        }
    }

    private void moveForward() {
        taskListPager.setCurrentItem(taskListPager.getCurrentItem() + 1, true);
    }

    private void moveBackward() {
        taskListPager.setCurrentItem(taskListPager.getCurrentItem() - 1, true);
    }

    /**
     * The progress dialog is created on the calling UI thread. Building and sending the request
     * happen on a new thread, and the requestor callbacks run on whatever thread it uses.
     */
    private void performMultiAction() {
        final ProgressDialog progress = Utils.getProgress(getContext(), getContext().getString(R.string.performing_action));
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskServices taskServices = new TaskServices();
                // The sub-actions in multiAction carry what each page filled in, so the single
                // request covers every step.
                JSONObject request = taskServices.getMultiActionRequest(multiAction, actionFor, ids);
                TSOfflineActionRequestor requestor = new TSOfflineActionRequestor(getActivity(), new TSOfflineActionRequestor.TSOfflineActionRequestorListener() {
                    @Override
                    public void onSuccess(ATaskActionResponse actionResponse) {
                        // Set before dismiss is scheduled so dismiss skips the cancellation
                        // report.
                        completed = true;
                        if (listener != null) {
                            listener.onMultiTaskCompleted(actionResponse);
                        }
                        progress.dismiss();
                        // Closing is moved onto the UI thread, and is skipped once the fragment is
                        // detached and getActivity() returns null.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(e.getMessage() + " At performInputTextAction() of TaskInputActionDialog");
                        // On failure the alert goes to the main thread and the screen stays open,
                        // so Done can be pressed again.
                        Utils.showAlertOnMainThread(getContext(), e.getMessage());
                        progress.dismiss();
                    }
                });
                requestor.request(TSPendingAction.getIdsStr(ids), multiAction, request);
            }
        }).start();
    }

    private void initializeListeners() {
        nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveForward();
            }
        };

        doneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts only on success; failure or configuring leaves the screen
                // unchanged with nothing sent.
                new LocationValidator(getActivity(), LocationValidator.LocationValidationType.OnOff).validate(new LocationValidator.LocationValidatorListener() {
                    @Override
                    public void onSuccedded() {
                        performMultiAction();
                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onConfiguring() {

                    }
                });
            }
        };

        prevListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBackward();
            }
        };

        closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        // Page selection, whether from the buttons or from tryAutoNavigate, is the main trigger
        // for relabeling the buttons.
        taskListPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateNavigationVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void dismiss() {
        // Order: remove child pages, report cancellation, then close through the base class.
        // Cancellation is not reported after a successful submit, which already reported
        // onMultiTaskCompleted.
        adapter.clearTaskList();
        if (listener != null && !completed) {
            listener.onMultiTaskCancelled();
        }
        super.onBackButtonPressed();
    }

    public void setCombinedTask(ATSCombinedTask combinedTask) {
        this.combinedTask = combinedTask;
    }

    public void setMultiAction(ATaskMultiAction multiAction) {
        this.multiAction = multiAction;
    }

    @Override
    public void onTaskFragmentChanged() {
        // A child reports that its state changed, for example that its step is now completed, so
        // the Next/Done gate is checked again.
        updateNavigationVisibility(taskListPager.getCurrentItem());
    }

    @Override
    public void onTaskFragmentNavigateRequest() {
        tryAutoNavigate();
    }

    /**
     * Single-step results are not acted on here; the combined result is sent once, from Done.
     */
    @Override
    public void onTaskFragmentDone(ATaskActionResponse actionResponse) {

    }

    @Override
    public void onTaskFragmenViewUpdateBegin() {
        // Both buttons stay disabled while a child updates its view, which also blocks back
        // presses through onBackButtonPressed.
        enableDisableNavigation(false, false);
    }

    @Override
    public void onTaskFragmenViewUpdateEnd() {
        // Prev is always re-enabled, while Next/Done follows the current sub-action's isCompleted
        // flag.
        enableDisableNavigation(true, getNavigationEnableStatus(taskListPager.getCurrentItem()));
    }

    public void setListener(MultiTasksFragmentListener listener) {
        this.listener = listener;
    }
}
