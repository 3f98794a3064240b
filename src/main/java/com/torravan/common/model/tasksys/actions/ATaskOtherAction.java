/*
 * A task action whose title is replaced by the localized "other actions" string resource;
 * otherwise it only passes itself to the two visitors.
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

import com.torravan.common.R;
import com.torravan.common.manager.ApplicationManager;

import org.json.JSONObject;

public class ATaskOtherAction extends ATaskAction {

    public ATaskOtherAction(JSONObject map) {
        super(map);
        // Set after super, so it overrides any title the base constructor read from the map, even
        // for an empty action.
        this.title = ApplicationManager.getInstacne().getString(R.string.other_actions);
    }

    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
