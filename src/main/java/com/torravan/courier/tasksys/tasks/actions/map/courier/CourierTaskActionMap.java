/*
 * Sends each task action to the UI or request it needs, using the visitor methods. A confirm
 * action gets an alert, then a location check, then a background request. Sign, input, exception,
 * photo, custom-property and CS actions open a CourierActionFragment, and multi actions open a
 * MultiTasksFragment. An "other" action opens a TaskActionsDialog, and the action chosen there is
 * routed again; result-selection and undefined actions do nothing. A static actionInProcess flag
 * is set while a confirm flow or an opened fragment is pending and is cleared on completion,
 * cancel or failure. Successful responses reach the listener and update TaskContextManager.
 */
package com.torravan.courier.tasksys.tasks.actions.map.courier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.torravan.common.dialogs.AlertDialogs;
import com.torravan.common.location.LocationValidator;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskCSAction;
import com.torravan.common.model.tasksys.actions.ATaskConfirmAction;
import com.torravan.common.model.tasksys.actions.ATaskCustomPropertyAction;
import com.torravan.common.model.tasksys.actions.ATaskExceptionAction;
import com.torravan.common.model.tasksys.actions.ATaskInputTextAction;
import com.torravan.common.model.tasksys.actions.ATaskMultiAction;
import com.torravan.common.model.tasksys.actions.ATaskOtherAction;
import com.torravan.common.model.tasksys.actions.ATaskPhotoAction;
import com.torravan.common.model.tasksys.actions.ATaskResSelAction;
import com.torravan.common.model.tasksys.actions.ATaskSignAction;
import com.torravan.common.model.tasksys.actions.ATaskUndefinedAction;
import com.torravan.common.model.tasksys.actions.iTaskActionVisitor;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.database.TSPendingAction;
import com.torravan.courier.tasksys.tasks.actions.CourierActionFragment;
import com.torravan.courier.tasksys.tasks.actions.dialog.TaskActionsDialog;
import com.torravan.courier.tasksys.tasks.actions.dialog.TaskConfirmPackageDialog;
import com.torravan.courier.tasksys.tasks.actions.multi.MultiTasksFragment;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionRequestor;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourierTaskActionMap implements iTaskActionVisitor, TaskActionsDialog.TaskActionsDialogListener, CourierActionFragment.CourierActionFragmentListener, MultiTasksFragment.MultiTasksFragmentListener {

    /**
     * requestOpenFragment returns whether the host opened the fragment; the busy flag is set only
     * when it returns true.
     */
    public interface CourierTaskActionMapListener {
        void onActionCompleted();
        boolean requestOpenFragment(Fragment frag);
    }

    private Context context;
    private Fragment parent;
    private int actionFor;
    private JSONArray ids;
    private ATSCombinedTask combinedTask;

    /**
     * Static, so it is shared by every instance and readable without one through
     * isActionInProcess. Each constructor call resets it to false, which also clears a flag left
     * by an earlier instance.
     */
    private static boolean actionInProcess;

    private CourierTaskActionMapListener listener;

    public CourierTaskActionMap(Context context, Fragment parent, int actionFor, JSONArray ids, ATSCombinedTask combinedTask, CourierTaskActionMapListener listener) {
        this.context = context;
        this.parent = parent;
        this.combinedTask = combinedTask;
        this.actionFor = actionFor;
        this.ids = ids;

        this.listener = listener;

        actionInProcess = false;
    }

    public void request(ATaskAction action) {
        action.iVisitAction(this);
    }

    public void requestWithParcelSelectionIdentifier(ATaskAction action) {
        // When the action's settings ask for item selection and a combined task exists, a package
        // selection dialog is shown instead of routing; this path leaves actionInProcess
        // unchanged.
        if (action.actionSettings.showItemSelection && combinedTask != null) {
            openParcelSelectionDialogFragment(action);
        }
        else {
            action.iVisitAction(this);
        }
    }

    public static boolean isActionInProcess() {
        return actionInProcess;
    }

    /**
     * The listener is notified even for a null response; only a non-null response updates the task
     * context and shows the success toast.
     */
    private void onRequestSuccess(ATaskActionResponse response) {
        if (listener != null) {
            listener.onActionCompleted();
        }

        if (response != null) {
            TaskContextManager.getInstance().updateContext(response);
            Utils.showToastOnMainThread(context, context.getString(R.string.action_performed_successfully), Toast.LENGTH_SHORT);
        }
    }

    private void performConfirmActionAlert(final ATaskConfirmAction action) {
        // The flag is set before the alert is shown, so it covers the time the user is deciding.
        // Cancelling clears it, and confirming keeps it set until the request ends.
        actionInProcess = true;

        AlertDialogs.actionAlert(context, action.title, action.confirmText, action.cancelText, action.description, new AlertDialogs.ActionListeners() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                performConfirmAction(action);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                actionInProcess = false;
            }
        });
    }

    private void performConfirmAction(final ATaskConfirmAction confirmAction) {
        // The cast requires context to be an Activity. If the location check fails, the flag is
        // cleared; onConfiguring leaves it set.
        new LocationValidator((Activity) context, LocationValidator.LocationValidationType.OnOff).validate(new LocationValidator.LocationValidatorListener() {
            @Override
            public void onSuccedded() {
                final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.performing_action));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TaskServices taskServices = new TaskServices();

                        JSONObject request = taskServices.getConfirmActionRequest(confirmAction, actionFor, ids);

                        // The requestor gets the parent fragment's activity rather than the stored
                        // context.
                        TSOfflineActionRequestor requestor = new TSOfflineActionRequestor(parent.getActivity(), new TSOfflineActionRequestor.TSOfflineActionRequestorListener() {
                            @Override
                            public void onSuccess(ATaskActionResponse response) {
                                // The dialog is dismissed before the success handling runs, and
                                // the flag is cleared last.
                                progress.dismiss();

                                onRequestSuccess(response);

                                actionInProcess = false;
                            }

                            @Override
                            public void onFailure(Exception e) {
                                Log.e(e.getMessage() + " At visitWithConfirmAction() of CourierTaskActionMap");

                                Utils.showAlertOnMainThread(context, e.getMessage());

                                progress.dismiss();

                                actionInProcess = false;
                            }
                        });

                        // The ids array is turned into the string the requestor expects by
                        // TSPendingAction.getIdsStr.
                        requestor.request(TSPendingAction.getIdsStr(ids), confirmAction, request);
                    }
                }).start();
            }

            @Override
            public void onFailed() {
                actionInProcess = false;
            }

            @Override
            public void onConfiguring() {

            }
        });
    }

    /**
     * Nothing is built without a listener. The fragment gets this map as its listener, so it
     * reports back through onActionDone or onActionCancel, which clear the flag.
     */
    private void openCourierActionFragment(ATaskAction action) {
        if (listener != null) {
            CourierActionFragment fragment = new CourierActionFragment();
            fragment.combinedTask = combinedTask;
            fragment.taskAction = action;
            fragment.actionFor = actionFor;
            fragment.ids = ids;
            fragment.listener = this;

            if (listener.requestOpenFragment(fragment)) {
                actionInProcess = true;
            }
        }
    }

    /**
     * Shown as a child of the parent fragment, with no tag.
     */
    private void openParcelSelectionDialogFragment(ATaskAction action) {
        TaskConfirmPackageDialog dialogFragment = new TaskConfirmPackageDialog();
        dialogFragment.setCombinedTask(combinedTask);
        dialogFragment.setActionFor(actionFor);
        dialogFragment.setTaskAction(action);

        dialogFragment.show(parent.getChildFragmentManager(), null);
    }

    /**
     * Same flow as openCourierActionFragment; the fragment reports back through
     * onMultiTaskCompleted or onMultiTaskCancelled.
     */
    private void openMultiTaskFragment(ATaskMultiAction action) {
        if (listener != null) {
            MultiTasksFragment fragment = new MultiTasksFragment();
            fragment.setCombinedTask(combinedTask);
            fragment.setMultiAction(action);
            fragment.setIds(ids);
            fragment.setActionFor(actionFor);
            fragment.setListener(this);

            if (listener.requestOpenFragment(fragment)) {
                actionInProcess = true;
            }
        }
    }

    @Override
    public void visitWithAction(ATaskConfirmAction action) {
        performConfirmActionAlert(action);
    }

    @Override
    public void visitWithAction(ATaskMultiAction action) {
        openMultiTaskFragment(action);
    }

    /**
     * No-op: result-selection actions neither open anything nor change the flag.
     */
    @Override
    public void visitWithAction(ATaskResSelAction action) {

    }

    @Override
    public void visitWithAction(ATaskSignAction action) {
        openCourierActionFragment(action);
    }

    @Override
    public void visitWithAction(ATaskUndefinedAction action) {

    }

    @Override
    public void visitWithAction(ATaskInputTextAction action) {
        openCourierActionFragment(action);
    }

    @Override
    public void visitWithAction(ATaskExceptionAction action) {
        openCourierActionFragment(action);
    }

    @Override
    public void visitWithAction(ATaskPhotoAction action) {
        openCourierActionFragment(action);
    }

    @Override
    public void visitWithAction(ATaskCustomPropertyAction action) {
        openCourierActionFragment(action);
    }

    @Override
    public void visitWithAction(ATaskOtherAction action) {
        // combinedTask must be non-null here, because its first task's actions are read directly.
        // The dialog offers that list, and the user's choice comes back through
        // onDialogActionSelected.
        new TaskActionsDialog(context, action, combinedTask.getFirstTask().actions, this).show();
    }

    @Override
    public void visitWithAction(ATaskCSAction action) {
        openCourierActionFragment(action);
    }

    @Override
    public void onDialogActionSelected(ATaskAction action) {
        // The chosen action goes through the item-selection check again, so it may show the
        // package dialog before routing.
        requestWithParcelSelectionIdentifier(action);
    }

    @Override
    public void onActionDone(ATaskActionResponse response) {
        // Called by CourierActionFragment on completion; success handling runs before the busy
        // flag is released.
        onRequestSuccess(response);

        actionInProcess = false;
    }

    @Override
    public void onActionCancel() {
        actionInProcess = false;
    }

    @Override
    public void onMultiTaskCompleted(ATaskActionResponse response) {
        // Same handling for the multi-task fragment: the listener and context update come first,
        // then the flag is cleared.
        onRequestSuccess(response);

        actionInProcess = false;
    }

    @Override
    public void onMultiTaskCancelled() {
        actionInProcess = false;
    }
}
