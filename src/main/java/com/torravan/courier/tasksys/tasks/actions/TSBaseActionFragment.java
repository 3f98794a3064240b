/*
 * Base class for the child fragments that display and submit one task action. The host injects the
 * combined task, target value, ids and listener through the setters before display. Subclasses
 * report back only through the notifier methods, and each of these does nothing when no listener
 * is set. requestActionSubmission is the hook the host calls when done is pressed, and subclasses
 * override it to perform the submission.
 */
package com.torravan.courier.tasksys.tasks.actions;

import android.support.v4.app.Fragment;

import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.courier.tasksys.database.TSPendingAction;

import org.json.JSONArray;

public class TSBaseActionFragment extends Fragment
{
    public static final String TAG = "ash_ts_actions";

    /**
     * Implemented by the host: changed and done drive its buttons and completion, begin and end
     * bracket a busy period, and navigate is a request the host may ignore.
     */
    public interface TSChildActionFragmentListener
    {
        void onTaskFragmentChanged();
        void onTaskFragmentDone(ATaskActionResponse response);

        void onTaskFragmentNavigateRequest();

        void onTaskFragmenViewUpdateBegin();
        void onTaskFragmenViewUpdateEnd();
    }

    protected ATSCombinedTask  combinedTask;
    protected int              actionFor;
    protected JSONArray        ids;
    protected TSChildActionFragmentListener listener;

    public TSBaseActionFragment()
    {
        super();
    }

    // region | Setters

    public void setActionFor(int actionFor)
    {
        this.actionFor = actionFor;
    }

    public void setIds(JSONArray ids)
    {
        this.ids = ids;
    }

    public ATSCombinedTask getCombinedTask() {
        return combinedTask;
    }

    public void setCombinedTask(ATSCombinedTask combinedTask) {
        this.combinedTask = combinedTask;
    }

    public TSChildActionFragmentListener getListener() {
        return listener;
    }

    public void setListener(TSChildActionFragmentListener listener) {
        this.listener = listener;
    }

    // ENDREGION

    // region | Common

    protected String getIDsStr()
    {
        return TSPendingAction.getIdsStr(ids);
    }

    // ENDREGION

    public void requestActionSubmission()
    {
    }

    // region | Notifiers

    protected void notifyTaskUpdated()
    {
        if(listener != null) listener.onTaskFragmentChanged();
    }

    protected void notifyTaskAutoNavigation()
    {
        if(listener != null) listener.onTaskFragmentNavigateRequest();
    }

    protected void notifyViewUpdateBegin()
    {
        if(listener != null) listener.onTaskFragmenViewUpdateBegin();
    }

    protected void notifyViewUpdateEnd()
    {
        if(listener != null) listener.onTaskFragmenViewUpdateEnd();
    }

    // ENDREGION
}
