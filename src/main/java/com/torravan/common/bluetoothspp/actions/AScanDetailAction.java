/*
 * Scanner action for a job's JOBDETAIL key. It is the default action, sorts first with sequence 0
 * and has Info priority. Its display name comes from string resources, which is why it keeps a
 * Context.
 */
package com.torravan.common.bluetoothspp.actions;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.job.actions.PriorityType;

public class AScanDetailAction extends AScannerAction {
    private Context context;

    public AScanDetailAction(Context context) {
        this.context = context;

    }

    @Override
    public String getActionName() {
        return context.getString(R.string.job_detail);
    }

    @Override
    public PriorityType getPriority() {
        return PriorityType.Info;
    }

    @Override
    public Integer getActionSequence() {
        return 0;
    }

    @Override
    public boolean isDefaultAction() {
        return true;
    }

    @Override
    protected boolean actionMatched(String actionKey) {
        return JOB_DETAIL_ACTION.equals(actionKey);

    }

}
