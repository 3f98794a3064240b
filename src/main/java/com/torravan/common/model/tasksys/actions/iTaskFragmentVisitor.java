/*
 * Builds the screen for an action: each action's iVisitFragment calls the getActionFragment
 * overload for its own class and returns the Fragment the implementer creates. It lists the same
 * eleven action classes as iTaskActionVisitor, so a new action class needs an overload in both.
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

public interface iTaskFragmentVisitor {
    Fragment getActionFragment(ATaskCSAction aTaskCSAction);

    Fragment getActionFragment(ATaskConfirmAction aTaskConfirmAction);

    Fragment getActionFragment(ATaskCustomPropertyAction aTaskCustomPropertyAction);

    Fragment getActionFragment(ATaskExceptionAction aTaskExceptionAction);

    Fragment getActionFragment(ATaskInputTextAction aTaskInputTextAction);

    Fragment getActionFragment(ATaskMultiAction aTaskMultiAction);

    Fragment getActionFragment(ATaskOtherAction aTaskOtherAction);

    Fragment getActionFragment(ATaskPhotoAction aTaskPhotoAction);

    Fragment getActionFragment(ATaskResSelAction aTaskResSelAction);

    Fragment getActionFragment(ATaskSignAction aTaskSignAction);

    Fragment getActionFragment(ATaskUndefinedAction aTaskUndefinedAction);
}
