/*
 * Base type for scanner actions. Subclasses supply a name, a sequence, a default flag and a key
 * test; the base finds a job's matching action and can copy itself.
 */
package com.torravan.common.bluetoothspp.actions;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.PriorityType;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public abstract class AScannerAction implements Cloneable {

    public static final String JOB_DETAIL_ACTION = "JOBDETAIL";

    public abstract String getActionName();

    public abstract Integer getActionSequence();

    /**
     * Walks jobResponse.actions.keyAction in list order and returns the first entry whose
     * actionString the subclass accepts, or null when nothing matches or the list is empty.
     * Example: keys [TAKEOVER, SIGNPICKUP, PICKUP] give the SIGNPICKUP entry to the pickup action.
     */
    public AJobAction getSupportedAction(AJobResponse jobResponse) {
        AJobAction supportedAction = null;

        ArrayList<AJobAction> actions = jobResponse.actions.keyAction;

        for (int i = 0; i < actions.size(); i++) {
            if (actionMatched(actions.get(i).actionString)) {
                supportedAction = actions.get(i);
                break;
            }
        }
        return supportedAction;
    }

    public boolean isActionSupported(AJobResponse jobResponse) {
        return getSupportedAction(jobResponse) != null;
    }

    public abstract boolean isDefaultAction();

    /**
     * Uses Object.clone, which the Cloneable marker permits, so the copy normally succeeds; if the
     * exception path runs it is logged and null is returned.
     */
    public AScannerAction cloneObject() {
        AScannerAction copy = null;
        try {
            copy = (AScannerAction) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At cloneObject of AScannerAction");
        }
        return copy;
    }


    public PriorityType getPriority() {
        return PriorityType.Default;
    }

    protected abstract boolean actionMatched(String actionKey);
}
