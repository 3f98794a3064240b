/*
 * Steps a courier through the tasks of a job action one page at a time and then submits the
 * finished action. The pager cannot be swiped, so only the two buttons move between pages, and
 * updateNavigationVisibility relabels and rewires them after each page change or task update. Task
 * pages report through TaskFragmentListener: navigation is disabled while a page updates, restored
 * afterwards, and may advance by itself. Done sends the action on a background thread through
 * OfflineActionRequestor, and on success it notifies the registered listener and closes the
 * screen. The job and action fields must be set before the view is created.
 */
package com.torravan.courier.jobs.completetask;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.customwidget.ViewPagerX;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.offline.OfflineActionRequestor;
import com.torravan.courier.jobs.completetask.pages.TaskFragment;

public class CompleteTasksFragment extends FragmentX implements TaskFragment.TaskFragmentListener {
    public static final String TAG = "ash_complete";
    /**
     * Must be set before onCreateView, because its taskList supplies the pages; it is also sent
     * with the completion request.
     */
    public AJobAction action;
    public AJobResponse job;

    private TextView emptyText;
    private Button nextBtn;
    private Button prevBtn;
    private ViewPagerX taskListPager;
    private TextView title;
    private View.OnClickListener closeListener;
    private View.OnClickListener prevListener;
    private View.OnClickListener doneListener;
    private View.OnClickListener nextListener;


    public CTaskFragmentAdapter adapter;
    private CompleteTaskFragmentListener listener;
    /**
     * Passed together with the job id when the completion request is built.
     */
    public String screenName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complete_tasks, container, false);
        // Views are bound and set up on every view creation.
        prevBtn = (Button) rootView.findViewById(R.id.cancel);
        nextBtn = (Button) rootView.findViewById(R.id.done);
        taskListPager = (ViewPagerX) rootView.findViewById(R.id.task_list);
        title = (TextView) rootView.findViewById(R.id.title);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        setupUIComponents();
        initializeListeners();
        // Labels the buttons for the first page shown, since the page change listener reports only
        // later changes.
        updateNavigationVisibility(taskListPager.getCurrentItem());

        return rootView;
    }

    @Override
    public void onBackButtonPressed() {
        // Back reuses the left button, so it goes to the previous page or closes the screen. While
        // a task update has that button disabled, back does nothing.
        if (prevBtn.isEnabled()) prevBtn.performClick();
    }

    private void setupUIComponents() {

        prevBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        emptyText.setVisibility(action.taskList.size() > 0 ? View.GONE : View.VISIBLE);

        adapter = new CTaskFragmentAdapter(getChildFragmentManager(), action.taskList) {
            @Override
            protected void initializeFragment(TaskFragment fragment, ATask task) {
                fragment.setJob(job);
                fragment.setJobAction(action);
                fragment.setTaskInfo(task);
                fragment.registerListener(CompleteTasksFragment.this);
            }
        };

        taskListPager.setAdapter(adapter);
        // Swiping is off so that pages change only through the buttons and the enable rules they
        // carry.
        taskListPager.setSwipeable(false);
    }

    private void enableDisableNavigation(final boolean prevStatus, final boolean nextStatus) {
        // Posting runs each change on the UI thread through the view's message queue, so these
        // calls are valid from any thread.
        prevBtn.post(new Runnable() {
            @Override
            public void run() {
                prevBtn.setEnabled(prevStatus);
            }
        });

        nextBtn.post(new Runnable() {
            @Override
            public void run() {
                nextBtn.setEnabled(nextStatus);
            }
        });

    }

    /**
     * The left button reads Prev after the first page and Close on the first. The right button
     * reads Done on the last page; before that it reads Skip for an optional unfinished task and
     * Next otherwise. The right button is enabled when the task is completed or optional. For
     * example, with 3 tasks at position 0 and a mandatory unfinished task, the buttons show Close
     * and a disabled Next, and the title gets 1 and 3.
     */
    private void updateNavigationVisibility(int position) {

        ATask currTask = null;
        try {
            currTask = action.taskList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateNavigationVisibility(...) of CompleteTasksFragment");
            // A position with no task, such as 0 in an empty list, falls back to -1. The left
            // button then becomes Close, the right button is hidden, and the title gets 0 and 0.
            position = -1;
        }


        if (position > 0) {
            prevBtn.setText(getString(R.string.prev));
            prevBtn.setOnClickListener(prevListener);
        } else {
            prevBtn.setText(getString(R.string.close));
            prevBtn.setOnClickListener(closeListener);
        }

        if (currTask == null) {
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            if (isLastPage(position)) {
                nextBtn.setText(getString(R.string.done));
                nextBtn.setOnClickListener(doneListener);
            } else {
                nextBtn.setText(getString(!currTask.isMendatory && !currTask.isCompleted ? R.string.skip : R.string.next));
                nextBtn.setOnClickListener(nextListener);
            }

            nextBtn.setEnabled(getNavigationEnableStatus(position));
        }

        title.setText(getString(R.string.complete_steps_msg, position + 1, adapter.getCount()));
    }


    private boolean getNavigationEnableStatus(int position) {
        ATask currTask = action.taskList.get(position);
        return currTask.isCompleted || !currTask.isMendatory;
    }

    private boolean isLastPage(int position) {
        return position == adapter.getCount() - 1;
    }


    private void tryAutoNavigate() {
        // Advances only from a completed task that is not the last. On those pages the right
        // button carries nextListener, so the click moves forward and never triggers Done.
        final ATask currTask = action.taskList.get(taskListPager.getCurrentItem());
        if (currTask.isCompleted && !isLastPage(taskListPager.getCurrentItem())) {
            nextBtn.performClick();
        }
    }

    private void moveForward() {
        taskListPager.setCurrentItem(taskListPager.getCurrentItem() + 1, true);
    }


    private void moveBackward() {
        taskListPager.setCurrentItem(taskListPager.getCurrentItem() - 1, true);
    }

    private void performCompleteAction() {
        // The dialog is shown on the calling thread, while the request is built and sent on a new
        // thread. Success dismisses the dialog, notifies the listener if one is set, and closes
        // this screen. Failure logs the error and shows it, but leaves the screen open.
        final ProgressDialog progress = Utils.getProgress(getActivity(), getString(R.string.processing_job));
        new Thread(new Runnable() {

            @Override
            public void run() {

                JobServices service = new JobServices();
                OfflineActionRequestor requestor = new OfflineActionRequestor(getActivity(), new OfflineActionRequestor.OfflineJobActionMapListener() {

                    @Override
                    public void onSuccess() {
                        progress.dismiss();
                        if (listener != null) listener.onTaskCompleted(job);
                        CompleteTasksFragment.this.dismiss();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At completeAction(...) of CompleteTaskFragment");
                        Utils.showAlertOnMainThread(getActivity(), error.getMessage());
                        progress.dismiss();
                    }
                });
                requestor.request(job, StaticContext.getUserId(), action, service.getCompleteActionNewRequest(job.id, screenName, action));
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
                performCompleteAction();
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
            public void onClick(View v) {
                dismiss();
            }
        };

        // Button-driven page changes arrive here, and both buttons are relabelled for the new
        // position.
        taskListPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateNavigationVisibility(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    private void dismiss() {
        // Task page fragments are removed from the child manager before the base class's back
        // handling closes this fragment.
        adapter.clearTaskList();
        super.onBackButtonPressed();
    }

    public static interface CompleteTaskFragmentListener {
        public void onTaskCompleted(AJobResponse job);
    }

    @Override
    public void onViewUpdateBegin() {
        enableDisableNavigation(false, false);
    }

    @Override
    public void onViewUpdateEnd() {
        // Prev is always re-enabled, while Next follows the current task's completed and mandatory
        // state.
        enableDisableNavigation(true, getNavigationEnableStatus(taskListPager.getCurrentItem()));
    }

    @Override
    public void onTaskUpdated(boolean canAutoNavigate) {
        // Relabelling comes first so that the right button has the listener for the current page
        // before any automatic click.
        updateNavigationVisibility(taskListPager.getCurrentItem());
        if (canAutoNavigate) {
            tryAutoNavigate();
        }
    }

    public void setListener(CompleteTaskFragmentListener listener) {
        this.listener = listener;
    }
}
