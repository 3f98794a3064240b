/*
 * Confirmation action that needs no input. It counts as completed as soon as it is built and only
 * forwards itself to the visitors.
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class ATaskConfirmAction extends ATaskAction {

    public ATaskConfirmAction(JSONObject data) {
        super(data);
        isCompleted = true;
    }

    @Override
    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    @Override
    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
