/*
 * Builds one pager page fragment for each task in a job action's task list. getItem passes the
 * adapter to the task's visit method, and the matching visitWithTask overload stores a new
 * fragment of the right page type in the shared fragment field. The subclass's initializeFragment
 * then fills that fragment before getItem returns it. clearTaskList removes the task fragments
 * already attached to the same FragmentManager.
 */
package com.torravan.courier.jobs.completetask;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.model.completetasks.ATaskAttachDO;
import com.torravan.common.model.completetasks.ATaskAttachNRIC;
import com.torravan.common.model.completetasks.ATaskCollectCOD;
import com.torravan.common.model.completetasks.ATaskCollectCustomProperties;
import com.torravan.common.model.completetasks.ATaskTakeSignature;
import com.torravan.common.model.completetasks.ICompleteTaskVisitor;
import com.torravan.courier.jobs.completetask.pages.CODTaskFragment;
import com.torravan.courier.jobs.completetask.pages.CPTaskFragment;
import com.torravan.courier.jobs.completetask.pages.DOTaskFragment;
import com.torravan.courier.jobs.completetask.pages.NRICTaskFragment;
import com.torravan.courier.jobs.completetask.pages.SignTaskFragment;
import com.torravan.courier.jobs.completetask.pages.TaskFragment;

import java.util.ArrayList;

public abstract class CTaskFragmentAdapter extends FragmentStatePagerAdapter implements ICompleteTaskVisitor {

    private ArrayList<ATask> taskList;
    /**
     * Written by visitWithTask and read right after in getItem; it only carries the new fragment
     * between those two steps.
     */
    private TaskFragment fragment;
    private FragmentManager fm;

    public CTaskFragmentAdapter(FragmentManager fm, ArrayList<ATask> taskList) {
        super(fm);
        this.taskList = taskList;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int pos) {
        // Each call builds a new fragment instance, so no page fragment is shared between
        // positions.
        ATask task = taskList.get(pos);
        task.visit(this);
        initializeFragment(this.fragment, task);
        return this.fragment;
    }

    public void clearTaskList() {
        TaskFragment fragment;
        for (Fragment frag : fm.getFragments()) {
            if (!(frag instanceof TaskFragment)) continue;
            fragment = (TaskFragment) frag;
            // Each fragment is removed in its own transaction. commitAllowingStateLoss lets this
            // run even after the host has saved its state.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public int getCount() {
        // Reads the same list the adapter was given, so the count follows any change to that list
        // once the pager is notified.
        return taskList.size();
    }

    @Override
    public void visitWithTask(ATaskTakeSignature task) {
        fragment = new SignTaskFragment();
    }

    @Override
    public void visitWithTask(ATaskAttachNRIC task) {
        fragment = new NRICTaskFragment();
    }

    @Override
    public void visitWithTask(ATaskCollectCOD task) {
        fragment = new CODTaskFragment();
    }

    @Override
    public void visitWithTask(ATaskAttachDO task) {
        fragment = new DOTaskFragment();
    }

    @Override
    public void visitWithTask(ATaskCollectCustomProperties task) {
        fragment = new CPTaskFragment();
    }

    protected abstract void initializeFragment(TaskFragment fragment, ATask task);
}
