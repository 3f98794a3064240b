/*
 * Builds the rows of a task's detail list: a row for who ordered the task and when, a pickup row
 * and a drop-off row, each shown only when its data is present. The constructor stores the task
 * and both task lists, then fills viewTypes, whose order sets both the row order and the row
 * count. onCreateViewHolder picks a layout and holder for each row type, and onBindViewHolder
 * fills it. The order row is filled from the main task, and the address rows from the first
 * element of the matching list, with a flag that selects pickup or delivery wording. Each phone
 * button calls the person shown in its row.
 */
package com.torravan.courier.tasksys.tasks.info.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.AppUtils;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.ArrayList;

public class TSTaskDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    // Member variables
    private Context context;
    /**
     * The task whose creator fills the order row. The order holder gets it twice: at construction
     * for its call button, and at bind time for its texts.
     */
    private ATSTask task;
    /**
     * Only element 0 of each list is ever read, and only when the list is non-empty, so any
     * further entries are not shown.
     */
    private ArrayList<ATSTask> pickupTasks;
    private ArrayList<ATSTask> dropoffTasks;

    /**
     * Holds the row type for each adapter position, in the fixed order of order row, pickup, then
     * drop-off. This list alone drives getItemCount and getItemViewType.
     */
    private ArrayList<Integer> viewTypes;
    /**
     * These are compile-time constants, which lets them serve as case labels in the switches
     * below.
     */
    private final int ORDER_BY_VIEW_TYPE = 1;
    private final int PICKUP_ADDRESS_VIEW_TYPE = 2;
    private final int DROP_OFF_ADDRESS_VIEW_TYPE = 3;
    private final int COD_VIEW_TYPE = 4;
    private final int CUSTOM_PROP_VIEW_TYPE = 5;

    /**
     *
     * TSTaskDetailAdapter Constructor
     *
     */
    public TSTaskDetailAdapter( Context context, ATSTask task, ArrayList<ATSTask> pickupTasks, ArrayList<ATSTask> dropoffTasks )
    {
        this.context = context;
        this.task = task;
        this.pickupTasks = pickupTasks;
        this.dropoffTasks = dropoffTasks;

        // Setup items
        setupItems( task );
    }
    // TSTaskDetailAdapter Constructor


    /**
     *
     * Initialize items
     * @param task The selected task
     *
     */
    private void setupItems( ATSTask task )
    {
        this.viewTypes = new ArrayList<>();

        // createdBy must be non-null, and an empty creator leaves out the order row. Example: an
        // empty creator with one pickup and one drop-off task gives [2, 3], so position 0 is the
        // pickup row and the count is 2.
        if ( ! task.createdBy.isEmpty() )
        {
            viewTypes.add( ORDER_BY_VIEW_TYPE );
        }

        // These checks read the fields rather than the parameter, so the constructor must assign
        // the lists before calling this method, and a null list throws here.
        if ( ! this.pickupTasks.isEmpty() )
        {
            viewTypes.add( PICKUP_ADDRESS_VIEW_TYPE);
        }

        if ( ! this.dropoffTasks.isEmpty() )
        {
            viewTypes.add( DROP_OFF_ADDRESS_VIEW_TYPE );
        }
    }


    /**
     *
     * Define view types
     * @param position The position of item
     *
     */
    @Override
    public int getItemViewType( int position )
    {
        // Positions map one to one onto viewTypes. RecyclerView only asks for positions below
        // getItemCount, which is this list's size.
        return this.viewTypes.get( position );
    }


    /**
     *
     * Create view holder
     * @param parent The parent of view holder
     * @param viewType The type of view
     * @return The new view holder object
     *
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        // Inflation uses the parent's context, while holders get the adapter's stored context for
        // resources and calls.
        switch ( viewType )
        {
            case ORDER_BY_VIEW_TYPE:
                view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.ts_view_info_detail_order, parent, false);
                viewHolder = new OrderByViewHolder( this.context, this.task, view );
                break;

            // Pickup and drop-off rows share one layout and holder class. Their wording is set
            // only at bind time, so a recycled holder can serve either.
            case PICKUP_ADDRESS_VIEW_TYPE:
            case DROP_OFF_ADDRESS_VIEW_TYPE:
                view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.ts_view_info_detail_address, parent, false);
                viewHolder = new AddressViewHolder( this, view );
                break;

            case COD_VIEW_TYPE:
                break;

            case CUSTOM_PROP_VIEW_TYPE:
                break;
        }

        return viewHolder;
    }


    /**
     *
     * Bind content for view holders. This method is called in RecyclerView.Adapter.onBindViewHolder method
     * @param viewHolder The view holder need to bind content
     * @param position The position of item
     *
     */
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position )
    {
        // The holder's type equals getItemViewType for the position it was created for, so each
        // cast below matches the holder built in onCreateViewHolder.
        switch ( viewHolder.getItemViewType() )
        {
            case ORDER_BY_VIEW_TYPE:
                ((OrderByViewHolder)viewHolder).bindContent( this.context, this.task );
                break;

            // Only the first pickup task is shown, and false selects pickup wording.
            case PICKUP_ADDRESS_VIEW_TYPE:
                ((AddressViewHolder)viewHolder).bindContent( this.context, this.pickupTasks.get( 0 ), false );
                break;

            // Only the first drop-off task is shown, and true selects delivery wording.
            case DROP_OFF_ADDRESS_VIEW_TYPE:
                ((AddressViewHolder)viewHolder).bindContent( this.context, this.dropoffTasks.get( 0 ), true );
                break;

            case COD_VIEW_TYPE:
                break;

            case CUSTOM_PROP_VIEW_TYPE:
                break;
        }
    }


    /**
     *
     * Define item count, this method is called in RecyclerView.Adapter.getItemCount method
     * @return The item count
     *
     */
    @Override
    public int getItemCount()
    {
        // Gives zero to three rows, one for each type added in setupItems.
        return this.viewTypes.size();
    }


    /**
     * Holds the ordered-by and order-date entries. Both are sub-views that reuse the same title
     * and value ids.
     */
    public static class OrderByViewHolder extends RecyclerView.ViewHolder
    {
        private Button callerBtn;
        private TextView orderByTitle;
        private TextView orderByValue;
        private TextView orderDateTitle;
        private TextView orderDateValue;

        public OrderByViewHolder( Context context, ATSTask task, View itemView )
        {
            super( itemView );

            // Initialize order by content view
            View orderByView = itemView.findViewById( R.id.order_by_content );
            // These are looked up inside orderByView rather than itemView, because the order-date
            // sub-view reuses the same ids and a search from itemView could return the wrong one.
            this.orderByTitle = (TextView)orderByView.findViewById( R.id.title );
            this.orderByValue = (TextView)orderByView.findViewById( R.id.value );
            this.callerBtn = orderByView.findViewById( R.id.info_btn );

            // Initialize order date content view
            View orderDateView = itemView.findViewById( R.id.order_date_content );
            this.orderDateTitle = (TextView)orderDateView.findViewById( R.id.title );
            this.orderDateValue = (TextView)orderDateView.findViewById( R.id.value );

            // Set caller button drawable icon
            this.callerBtn.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    context.getResources().getDrawable( R.drawable.ic_attr_phone ),
                    null,
                    null
            );

            // Add listener for caller button
            this.callerBtn.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // Uses the context and task captured by the constructor, so the number dialled
                    // comes from the task given when the holder was built, not from the one passed
                    // to bindContent.
                    AppUtils.tryMakeCall( context, task.createdBy.phoneNumber );
                }
            });

        }

        /**
         * Sets the titles and values on every bind. The order date shows the creation day without
         * its time.
         */
        public void bindContent( Context context, ATSTask task )
        {
            // Set value of order name
            this.orderByValue.setText( task.createdBy.name );
            this.orderByTitle.setText( R.string.ordered_by );

            // Set on every bind, so the button is visible whatever state the inflated layout gave
            // it.
            this.callerBtn.setVisibility( View.VISIBLE );

            // Set order date
            this.orderDateValue.setText( Utils.formattedDateStringWithoutTime( task.createdAt ) );
            this.orderDateTitle.setText( R.string.order_date );
        }
    }
    // OrderByViewHolder


    public static class AddressViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set only in bindContent. The call button reads it at click time, so a tap calls the
         * contact of the most recently bound task.
         */
        private ATSTask selectedTask;

        private TextView infoType;

        private Button callerBtn;
        private TextView nameTitle;
        private TextView nameValue;

        private TextView timeTitle;
        private TextView timeValue;

        private TextView locationTitle;
        private TextView locationValue;

        private TextView companyTitle;
        private TextView companyValue;


        /**
         * Takes the adapter to reach its context for the phone icon and the call listener. The
         * private context field is reachable because this class is nested in the adapter.
         */
        public AddressViewHolder( final TSTaskDetailAdapter adapter, View itemView )
        {
            super( itemView );

            // The header is looked up on itemView directly. The title and value pairs repeat their
            // ids in each sub-view, so each pair is looked up within its own container.
            this.infoType = (TextView)itemView.findViewById( R.id.info_type );

            // Setup name content
            View nameView = itemView.findViewById( R.id.name_content );
            this.nameTitle = nameView.findViewById( R.id.title );
            this.nameValue = nameView.findViewById( R.id.value );
            this.callerBtn = nameView.findViewById( R.id.info_btn );

            // Setup time content
            View timeView = itemView.findViewById( R.id.time_content );
            this.timeTitle = timeView.findViewById( R.id.title );
            this.timeValue = timeView.findViewById( R.id.value );

            // Setup location content
            View locationView = itemView.findViewById( R.id.address_content );
            this.locationTitle = locationView.findViewById( R.id.title );
            this.locationValue = locationView.findViewById( R.id.value );

            // Setup company content
            View companyView = itemView.findViewById( R.id.company_content );
            this.companyTitle = companyView.findViewById( R.id.title );
            this.companyValue = companyView.findViewById( R.id.value );

            // Set caller button drawable icon
            this.callerBtn.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    adapter.context.getResources().getDrawable( R.drawable.ic_attr_phone ),
                    null,
                    null
            );

            // Add listener for caller button
            initializeListeners( adapter.context );
        }

        /**
         * The listener reads selectedTask when tapped rather than at setup, so one listener serves
         * every task this holder is rebound to.
         */
        private void initializeListeners( final Context context )
        {
            // Add listener for caller button
            this.callerBtn.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    AppUtils.tryMakeCall( context, selectedTask.targetResource.phoneNumber );
                }
            });
        }

        /**
         * isDelivery only chooses the wording of the header and three titles. The company title
         * and all values are filled from the task the same way in both cases.
         */
        public void bindContent( Context context, ATSTask task, boolean isDelivery )
        {
            // Must be stored before the values below and before any tap, since both read the
            // contact, times and point through this field.
            this.selectedTask = task;

            // Set info type for view
            if ( isDelivery )
            {
                this.infoType.setText( context.getResources().getString( R.string.delivery_information ) );
                this.nameTitle.setText( R.string.deliver_to );
                this.timeTitle.setText( R.string.delivery_time );
                this.locationTitle.setText( R.string.delivery_location );
            }
            else
            {
                this.infoType.setText( context.getResources().getString( R.string.pickup_information ) );
                this.nameTitle.setText( R.string.pickup_from );
                this.timeTitle.setText( R.string.pickup_time );
                this.locationTitle.setText( R.string.pickup_location );
            }

            // Set company title
            this.companyTitle.setText( R.string.company_name_caps );

            // Set value for name content
            this.callerBtn.setVisibility( View.VISIBLE );
            this.nameValue.setText( this.selectedTask.targetResource.name );

            // Set value for time content
            String timeFormat = "h:mm a";
            // Shows the start and end times with the pattern h:mm a, joined by a dash, then a
            // comma and the start's date without time. The end's date is not shown, so a range
            // that crosses midnight still shows a single date.
            this.timeValue.setText( Utils.DateToString( timeFormat, this.selectedTask.timeRange.from ) + " - " + Utils.DateToString( timeFormat, this.selectedTask.timeRange.to ) + ", " + Utils.formattedDateStringWithoutTime( this.selectedTask.timeRange.from ) );

            // Set value for location content
            this.locationValue.setText( this.selectedTask.point.getFormattedSLAddress() );

            // Set value for company content
            this.companyValue.setText( this.selectedTask.point.company );
        }
    }
    // AddressViewHolder


    public static class CODViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Only wraps its view, and its bindContent sets nothing.
         */
        public CODViewHolder( View itemView )
        {
            super( itemView );
        }

        public void bindContent( Context context )
        {
        }
    }


    /**
     * Only wraps its view, and its bindContent sets nothing.
     */
    public static class CustomPropViewHolder extends RecyclerView.ViewHolder
    {
        public CustomPropViewHolder( View itemView )
        {
            super( itemView );
        }

        public void bindContent( Context context )
        {

        }
    }

}
// TSTaskDetailAdapter
