/*
 * Builds the pager pages for a list of task sub-actions. getItem takes the action at the requested
 * position and calls its iVisitFragment with this adapter, which dispatches back to the
 * getActionFragment overload for the action's concrete type; that overload creates the matching
 * fragment and hands it the action. Confirm, sign, input-text, exception, photo, custom-property
 * and CS actions get a fragment, while multi, resource-selection, undefined and other actions
 * yield null. Fragments that extend TSBaseActionFragment then pass through the abstract
 * initializeFragment hook, so a subclass can wire them before the pager shows them.
 */
package com.torravan.courier.tasksys.tasks.actions.multi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torravan.common.model.tasksys.actions.ATaskAction;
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
import com.torravan.common.model.tasksys.actions.iTaskFragmentVisitor;
import com.torravan.courier.jobs.completetask.pages.TaskFragment;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;
import com.torravan.courier.tasksys.tasks.actions.confirm.TaskConfirmActionFragment;
import com.torravan.courier.tasksys.tasks.actions.customprop.TaskCustomPropertyFragment;
import com.torravan.courier.tasksys.tasks.actions.custsatisfact.TaskCSActionFragment;
import com.torravan.courier.tasksys.tasks.actions.exception.TaskExceptionActionFragment;
import com.torravan.courier.tasksys.tasks.actions.input.TaskInputActionFragment;
import com.torravan.courier.tasksys.tasks.actions.photo.TaskPhotoActionFragment;
import com.torravan.courier.tasksys.tasks.actions.sign.TaskSignActionFragment;

import java.util.ArrayList;

public abstract class MultiTasksAdapter extends FragmentStatePagerAdapter implements iTaskFragmentVisitor {

    /**
     * Held by reference and never copied, so its current size and order are the page count and the
     * page order.
     */
    private ArrayList<ATaskAction> taskList;
    /**
     * Kept so clearTaskList can reach the fragments that the pager added through this same
     * manager.
     */
    private FragmentManager fm;

    public MultiTasksAdapter(FragmentManager fm, ArrayList<ATaskAction> taskList) {
        super(fm);
        this.taskList = taskList;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int pos) {
        // The pager asks only for positions from 0 to getCount() - 1, so get never goes past the
        // end.
        ATaskAction taskAction = taskList.get(pos);
        // Double dispatch: the action chooses the overload, so a new action type needs its own
        // getActionFragment overload here.
        Fragment fragment = taskAction.iVisitFragment(this);
        // A null result fails instanceof, so action types without a page skip initialization and
        // null is returned as is.
        if (fragment instanceof TSBaseActionFragment) {
            initializeFragment((TSBaseActionFragment) fragment, taskAction);
        }
        return fragment;
    }

    public void clearTaskList() {
        // Scans every fragment the manager holds and removes only TaskFragment instances, each in
        // its own transaction. commitAllowingStateLoss lets removal run even after state is saved.
        // taskList itself is left unchanged, so getCount still reports the same number of pages.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof TaskFragment) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Fragment getActionFragment(ATaskConfirmAction confirmAction) {
        TaskConfirmActionFragment fragment = new TaskConfirmActionFragment();
        fragment.setConfirmAction(confirmAction);
        return fragment;
    }

    @Override
    public Fragment getActionFragment(ATaskMultiAction multiAction) {
        return null;
    }

    @Override
    public Fragment getActionFragment(ATaskResSelAction resSelAction) {
        return null;
    }

    @Override
    public Fragment getActionFragment(ATaskSignAction taskSignAction) {
        TaskSignActionFragment fragment = new TaskSignActionFragment();
        fragment.setTaskAction(taskSignAction);
        return fragment;
    }

    @Override
    public Fragment getActionFragment(ATaskUndefinedAction actionUD) {
        return null;
    }

    @Override
    public Fragment getActionFragment(ATaskInputTextAction textAction) {
        TaskInputActionFragment fragment = new TaskInputActionFragment();
        fragment.setTaskAction(textAction);
        return fragment;
    }

    @Override
    public Fragment getActionFragment(ATaskExceptionAction exceptionAction) {
        TaskExceptionActionFragment fragment = new TaskExceptionActionFragment();
        fragment.setExceptionAction(exceptionAction);
        return fragment;
    }

    @Override
    public Fragment getActionFragment(ATaskPhotoAction taskPhotoAction) {
        TaskPhotoActionFragment fragment = new TaskPhotoActionFragment();
        fragment.setPhotoAction(taskPhotoAction);
        return fragment;
    }

    @Override
    public Fragment getActionFragment(ATaskCustomPropertyAction taskCustomPropertyAction) {
        TaskCustomPropertyFragment fragment = new TaskCustomPropertyFragment();
        fragment.setCustomPropertyAction(taskCustomPropertyAction);
        return fragment;
    }

    @Override
    public Fragment getActionFragment(ATaskCSAction taskCSAction) {
        TaskCSActionFragment fragment = new TaskCSActionFragment();
        fragment.setCSAction(taskCSAction);
        return fragment;
    }

    @Override
    public Fragment getActionFragment(ATaskOtherAction taskOtherAction) {
        return null;
    }

    /**
     * Runs inside getItem after the fragment has been built and loaded with its action, and before
     * the pager attaches it, so any wiring done here is in place on first display.
     */
    protected abstract void initializeFragment(TSBaseActionFragment fragment, ATaskAction taskAction);
}
