package com.torravan.courier.tasksys.tasks.info.messages;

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

public class TSTaskMessagesFragment extends Fragment
{
    // Member variables
    private RecyclerViewX messagesList;
    /**
     * Read in setupUIComponents, where task.comments must be non-null. The message list there
     * starts empty, so at most the comment row appears.
     */
    private ATSTask task;


    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // Initialize view for the fragment
        View view = inflater.inflate( R.layout.ts_fragment_info_messages, container, false );

        // Initialize UI components
        this.messagesList = view.findViewById( R.id.task_messages_list );

        // Setup UI components
        setupUIComponents();

        return view;
    }



    /**
     *
     * Setup UI components for the fragment
     *
     */
    private void setupUIComponents()
    {
        // Add layout manager to list view
        this.messagesList.setLayoutManager( new LinearLayoutManager( getActivity() ) );

        // Set adapter for list view
        if ( task != null )
        {
            this.messagesList.setAdapter( new TSTaskMessagesAdapter( getActivity(), task.comments, new ArrayList<>() ) );
        }
    }
    // setupUIComponents


    public void setTask( ATSTask task )
    {
        // Only stores the task. setTask must be called before onCreateView, and a later call does
        // not update a list that is already shown.
        this.task = task;
    }
    // setTask

}
// TSTaskMessagesFragment
