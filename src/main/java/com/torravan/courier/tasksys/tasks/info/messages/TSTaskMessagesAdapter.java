/*
 * Lists a customer comment followed by message texts in one vertical list. When the comment is
 * non-empty it takes position 0 and every message moves down by one. getItemViewType, getItemCount
 * and onBindViewHolder all apply this same rule and must stay in step. Both row kinds use one
 * layout and holder and differ only in the info text they receive.
 */
package com.torravan.courier.tasksys.tasks.info.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.Calendar;

public class TSTaskMessagesAdapter extends RecyclerView.Adapter<TSTaskMessagesAdapter.MessageViewHolder>
{
    // Member variables
    private Context context;
    /**
     * Must be non-null, and an empty string means no comment row.
     */
    private String comment;
    private ATSTask task;
    /**
     * Read at position minus one while a comment row is shown.
     */
    private ArrayList<String> messages;

    private final int COMMENT_VIEW_TYPE = 1;
    private final int MESSAGE_VIEW_TYPE = 2;


    public TSTaskMessagesAdapter( Context context, String comment, ArrayList<String> messages )
    {
        this.context = context;
        this.comment = comment;
        this.messages = messages;
    }


    @Override
    public int getItemViewType( int position )
    {
        // Example: a comment with two messages gives three rows, where position 0 is the comment
        // and positions 1 and 2 are messages.
        return (position == 0 && ! this.comment.isEmpty() ) ? COMMENT_VIEW_TYPE : MESSAGE_VIEW_TYPE;
    }


    @Override
    public MessageViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        MessageViewHolder viewHolder = null;

        switch ( viewType )
        {
            case COMMENT_VIEW_TYPE:
            // Both types inflate the same layout, so the type only affects what is bound.
            case MESSAGE_VIEW_TYPE:
                View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.ts_view_info_message, parent, false );
                viewHolder = new MessageViewHolder( view );
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder( MessageViewHolder viewHolder, final int position )
    {
        switch ( viewHolder.getItemViewType() )
        {
            case COMMENT_VIEW_TYPE:
                viewHolder.bindContent( this.comment, this.context.getString( R.string.comment_by_customer ) );
                break;

            case MESSAGE_VIEW_TYPE:
                // The comment, when present, takes the first position
                int messageIndex = this.comment.isEmpty() ? position : position - 1;
                // The info line shows the device's current time at the moment the row is bound,
                // via Date.toString, not a time stored with the message.
                viewHolder.bindContent( this.messages.get( messageIndex ), Calendar.getInstance().getTime().toString() );
                break;
        }
    }


    @Override
    public int getItemCount()
    {
        // Adds one row for a non-empty comment. With no comment and no messages, the list is
        // empty.
        return ( ! this.comment.isEmpty() ) ? this.messages.size() + 1 : this.messages.size();
    }


    public static class MessageViewHolder extends RecyclerView.ViewHolder
    {
        // Member variables
        private TextView message;
        private TextView info;


        public MessageViewHolder( View itemView )
        {
            super( itemView );

            // Initialize UI components
            this.message = (TextView)itemView.findViewById( R.id.message );
            this.info = (TextView)itemView.findViewById( R.id.message_info );
        }


        public void bindContent( String msgTxt, String infoTxt )
        {
            // Set content for message fields
            this.message.setText( msgTxt );
            this.info.setText( infoTxt );
        }
    }

}
// TSTaskMessagesAdapter
