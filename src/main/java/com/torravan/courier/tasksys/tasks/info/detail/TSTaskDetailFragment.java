/*
 * Shows a task's details in a vertical list. setupFragment must be called before the view is
 * created. onCreateView sets the layout manager and attaches a TSTaskDetailAdapter only if the
 * task and both lists are already set, and a later call to setupFragment does not rebuild the
 * adapter.
 */
package com.torravan.courier.tasksys.tasks.info.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.courier.R;

import java.util.ArrayList;

public class TSTaskDetailFragment extends Fragment
{
    // Member variables
    private RecyclerViewX detailList;
    private ATSTask task;
    private ArrayList<ATSTask> pickupTasks;
    private ArrayList<ATSTask> dropoffTasks;

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // Initialize view for the fragment
        View view = inflater.inflate( R.layout.ts_fragment_info_detail, container, false );

        // Initialize UI components
        this.detailList = view.findViewById( R.id.task_detail_list );

        // Setup UI components
        setupUIComponents();

        return view;
    }


    /**
     *
     * Setup information data
     * @param task The task will show information
     * @param pickupTasks The tasks for pickup.
     * @param dropoffTasks The tasks for drop-off.
     *
     */
    public void setupFragment( ATSTask task, ArrayList<ATSTask> pickupTasks, ArrayList<ATSTask> dropoffTasks )
    {
        // Stores references only and refreshes nothing, so values passed after onCreateView never
        // reach the list.
        this.task = task;

        this.pickupTasks = pickupTasks;
        this.dropoffTasks = dropoffTasks;
    }


    private void setupUIComponents()
    {
        detailList.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        // If any of the three is missing, the list keeps its layout manager but gets no adapter
        // and stays empty. The adapter's constructor reads the task's creator and both lists'
        // sizes, so it needs all three.
        if ( this.task == null || this.pickupTasks == null || this.dropoffTasks == null )
        {
            return;
        }
        // The hosting activity serves as the adapter's context for resources and phone calls.
        this.detailList.setAdapter( new TSTaskDetailAdapter( getActivity(), this.task, this.pickupTasks, this.dropoffTasks ) );
    }

}
// TSTaskDetailFragment
