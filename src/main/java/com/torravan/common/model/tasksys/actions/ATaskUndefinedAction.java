/*
 * A task action that adds no fields to those the base constructor parses; it only passes itself to
 * the matching overloads of the action and fragment visitors.
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class ATaskUndefinedAction extends ATaskAction {

    public ATaskUndefinedAction(JSONObject map) {
        super(map);
    }

    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
