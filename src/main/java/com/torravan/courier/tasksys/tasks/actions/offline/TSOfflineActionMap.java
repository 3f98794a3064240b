/*
 * Sends one stored pending action to the web service. execute hands this object to the action's
 * iVisitAction, which calls back the visitWithAction overload for the action's concrete type. Five
 * of those overloads call the matching TaskServices method with the stored request JSON and this
 * object as the result listener. The service result then comes back through onSuccess, onFailure
 * or onForceLogout and is forwarded to the optional TSOfflineActionMapListener. The ResSel,
 * Undefined, Other and CS overloads have empty bodies, so for those types no request is sent and
 * no listener callback ever fires.
 */
package com.torravan.courier.tasksys.tasks.actions.offline;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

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
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.tasksys.database.TSPendingAction;

public class TSOfflineActionMap implements TaskServices.TaskServiceActionListener, iTaskActionVisitor {
    /**
     * Holds the action type used for dispatch and the request JSON that is sent.
     */
    private TSPendingAction actionInfo;
    private Context context;
    private TSOfflineActionMapListener listener;

    public TSOfflineActionMap(Context context, TSPendingAction actionInfo, TSOfflineActionMapListener listener) {
        this.context = context;
        this.actionInfo = actionInfo;
        this.listener = listener;
    }

    public void execute() {
        // Double dispatch: the concrete action class picks which visitWithAction overload below
        // runs.
        actionInfo.getTaskAction().iVisitAction(this);
    }

    @Override
    public void onSuccess(ATaskActionResponse response) {
        if (listener != null)
            listener.onActionSuccess(response);
    }

    @Override
    public void onFailure(Exception error) {
        Log.e(error.getMessage() + " At pickupAction(...) of AsyncJobActionMap Class");
        // The error is shown to the user as a short toast before the listener hears of it.
        Utils.showToastOnMainThread(context, error.getMessage(), Toast.LENGTH_SHORT);

        if (listener != null) {
            listener.onActionError(error);
        }
    }

    @Override
    public void onForceLogout(Exception error) {
        Log.e(error.getMessage() + " At pickupAction(...) of AsyncJobActionMap Class");
        if (listener != null) {
            // The listener's answer decides whether a logout is requested; with no listener no
            // logout request is sent.
            boolean status = listener.onActionLogout(error);

            if (status) {
                // The context must be an Activity here, otherwise this cast throws
                // ClassCastException.
                MainActivity.sendLogoutRequest((Activity) context, error);
            }
        }
    }

    @Override
    public void visitWithAction(ATaskConfirmAction action) {
        // Each send uses a fresh TaskServices and actionInfo.request as stored; the action
        // argument only selects the overload.
        new TaskServices().executeConfirmAction(context, actionInfo.request, this);
    }

    @Override
    public void visitWithAction(ATaskMultiAction action) {
        new TaskServices().executeMultiAction(context, actionInfo.request, this);
    }

    /**
     * No request and no callback, so a caller waiting on the listener gets no answer for this
     * type.
     */
    @Override
    public void visitWithAction(ATaskResSelAction action) {

    }

    @Override
    public void visitWithAction(ATaskSignAction action) {
        // Signature actions go through the photo-sign service call.
        new TaskServices().executePhotoSignAction(context, actionInfo.request, this);
    }

    @Override
    public void visitWithAction(ATaskUndefinedAction action) {

    }

    @Override
    public void visitWithAction(ATaskInputTextAction action) {
        new TaskServices().executeUserInputAction(context, actionInfo.request, this);
    }

    @Override
    public void visitWithAction(ATaskExceptionAction action) {
        new TaskServices().executeExceptionAction(context, actionInfo.request, this);
    }

    @Override
    public void visitWithAction(ATaskPhotoAction action) {
        new TaskServices().executePhotoAction(context, actionInfo.request, this);
    }

    @Override
    public void visitWithAction(ATaskCustomPropertyAction action) {
        new TaskServices().executeCustomPropertyAction(context, actionInfo.request, this);
    }

    @Override
    public void visitWithAction(ATaskOtherAction action) {

    }

    @Override
    public void visitWithAction(ATaskCSAction action) {

    }

    /**
     * Outcome callbacks for one replayed action.
     */
    public interface TSOfflineActionMapListener {
        void onActionSuccess(final ATaskActionResponse response);

        void onActionError(Exception error);

        /**
         * Return true to have the map send the logout request with the error.
         */
        boolean onActionLogout(Exception error);

    }
}
