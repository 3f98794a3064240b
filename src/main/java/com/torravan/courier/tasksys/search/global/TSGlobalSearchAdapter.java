/*
 * A RecyclerView adapter shows global search hits, one card per ATSSearchedTask, with the reaction
 * to a tap left to subclasses through onItemSelected. The query is kept trimmed and lowercased so
 * that binding can highlight its first case-insensitive match in whichever field produced the hit.
 * Each holder attaches one click listener at creation and reads the task last bound from the
 * card's tag. On the first tap it fills in the task's point from the bundle before dispatching.
 * updateItems swaps the list and query and redraws every row.
 */
package com.torravan.courier.tasksys.search.global;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.customproperty.ATSCustomReadProperty;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class TSGlobalSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * getItemViewType always returns this value, so onCreateViewHolder always builds a
     * TaskGlobalSearchItemVH.
     */
    private final int SEARCH_TASK_ITEM = 1;

    private ArrayList<ATSSearchedTask> items;
    private Context context;
    /**
     * Stored trimmed and lowercased, so " AB12 " becomes "ab12" to match the lowercased card text
     * in spanText.
     */
    private String searchedText;

    /**
     * <h1>Handles itemSelect event for global search adapter</h1>
     *
     * @param task <b>{@link ATSSearchedTask Task}</b>
     */
    abstract void onItemSelected(final ATSSearchedTask task);

    /**
     * searchedText must be non-null because setItems trims it; the list is kept by reference.
     */
    public TSGlobalSearchAdapter(Context context, String searchedText, ArrayList<ATSSearchedTask> items)
    {
        this.context = context;
        setItems(searchedText, items);
    }

    public void updateItems(final String searchedText, final ArrayList<ATSSearchedTask> items) {
        setItems(searchedText, items);
        // All rows are rebound because a new query can change the highlighting on every card.
        notifyDataSetChanged();
    }

    private void setItems(String searchedText, ArrayList<ATSSearchedTask> items) {
        this.searchedText = searchedText.trim().toLowerCase();
        this.items = items;
    }

    public ArrayList<ATSSearchedTask> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(final int position)
    {
        return SEARCH_TASK_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        // Stays null only for a view type other than SEARCH_TASK_ITEM.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType)
        {
            case SEARCH_TASK_ITEM:
            {
                View view = LayoutInflater.from(context).inflate(R.layout.ts_task_search_card, parent, false);

                viewHolder = new TaskGlobalSearchItemVH(this, view);

                break;
            }
        }

        return viewHolder;
    }

    /**
     * Function to do operations when ViewHolder bound to RecyclerView
     *
     * @param holder {@link RecyclerView.ViewHolder RecyclerView.ViewHolder}
     * @param position Current position of the ViewHolder
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        final ATSSearchedTask task = items.get(position);

        switch (holder.getItemViewType()) {
            case SEARCH_TASK_ITEM:
            {
                TaskGlobalSearchItemVH activeHolder = (TaskGlobalSearchItemVH) holder;
                activeHolder.bindContent(context, searchedText, task);
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Holds one card's views; bindContent fills them and stores the hit as the card's tag for the
     * click listener.
     */
    public static class TaskGlobalSearchItemVH extends RecyclerView.ViewHolder
    {
        TextView taskQuickRef;
        TextView bucketType;
        TextView taskAddressInfo;
        TextView taskAddress;

        LinearLayout cpContent;
        AppCompatImageView invalidIcn;

        TextView cpTitle;
        TextView cpValue;

        public TaskGlobalSearchItemVH(final TSGlobalSearchAdapter EventDispatcherObj, View itemView)
        {
            super(itemView);
            taskQuickRef = (TextView) itemView.findViewById(R.id.task_quick_ref);
            bucketType = (TextView) itemView.findViewById(R.id.bucket_type);
            taskAddressInfo = (TextView) itemView.findViewById(R.id.address_info);
            taskAddress = (TextView) itemView.findViewById(R.id.task_address);
            cpContent = (LinearLayout) itemView.findViewById(R.id.cp_content);
            invalidIcn = (AppCompatImageView) itemView.findViewById(R.id.invalid_icn);

            // Title and value are looked up inside the custom-property container, whose visibility
            // bindContent toggles as a whole.
            cpTitle = (TextView) cpContent.findViewById(R.id.cp_title);
            cpValue = (TextView) cpContent.findViewById(R.id.cp_value);

            // Attached once per holder, not per bind; a recycled holder dispatches whichever task
            // was bound last, read from the tag.
            setupListener(EventDispatcherObj);
        }

        private void setupListener(final TSGlobalSearchAdapter EventDispatcherObj)
        {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The tag is set at the end of bindContent; before the first bind it is null
                    // and the tap is ignored.
                    final Object object = view.getTag();

                    if (object instanceof ATSSearchedTask) {
                        ATSSearchedTask searchedTask = (ATSSearchedTask) object;
                        // Resolved lazily on the first tap. The bundle's points are scanned in
                        // order and the first whose task list contains this task is stored, so
                        // later taps skip the scan. If none matches, the point stays null and the
                        // handler is still called.
                        if (searchedTask.getPoint() == null) {
                            ArrayList<APoint> points = ((ATSSearchedTask) object).getBundle().points;
                            for (int i = 0; i < points.size(); ++i) {
                                APoint point = points.get(i);
                                if (point.getTasks().contains(searchedTask.getTask())) {
                                    searchedTask.setPoint(point);
                                    break;
                                }
                            }
                        }

                        EventDispatcherObj.onItemSelected((ATSSearchedTask) object);
                    }
                }
            });
        }

        /**
         * <h1>Bind search task with view holder</h1>
         *
         * @param searchObj a searched {@link ATSSearchedTask search object}
         */
        public void bindContent(Context context, final String searchedText, final ATSSearchedTask searchObj)
        {
            final Object extra = searchObj.getExtra();

            taskQuickRef.setText(searchObj.getTask().quickReferenceId);
            // Reset on every bind because a recycled view may carry another card's styling.
            taskQuickRef.setTextColor(Color.WHITE);

            taskAddressInfo.setText(
                context.getString(
                    searchObj.getTask().isDropOff()
                        ? R.string.delivery
                        : R.string.pickup
                ).toUpperCase()
            );

            // OR adds the strike-through bit and AND with its complement clears it, leaving the
            // other paint flags intact. Both branches are needed because a recycled holder may
            // still be struck through from an invalid task.
            if (searchObj.getTask().status == ATSTask.INVALID) {
                taskQuickRef.setPaintFlags(taskQuickRef.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                taskAddressInfo.setPaintFlags(taskAddressInfo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                invalidIcn.setVisibility(View.VISIBLE);
            }
            else {
                taskQuickRef.setPaintFlags(taskQuickRef.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                taskAddressInfo.setPaintFlags(taskAddressInfo.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                invalidIcn.setVisibility(View.GONE);
            }

            // Plain setText here replaces any highlight left on a recycled view, and it must come
            // before spanText, which reads this text.
            taskAddress.setText(searchObj.getTask().point.getFormattedAddress());
            taskAddress.setTextColor(ContextCompat.getColor(context, R.color.white_60));

            bucketType.setText(searchObj.getBucket().name);

            // The custom-property row shows only when the hit carries an ATSCustomReadProperty;
            // otherwise it is hidden.
            if (extra instanceof ATSCustomReadProperty) {
                cpTitle.setText(((ATSCustomReadProperty) extra).title);
                cpValue.setText(((ATSCustomReadProperty) extra).value);
                cpValue.setTextColor(ContextCompat.getColor(context, R.color.theme_green));
                cpContent.setVisibility(View.VISIBLE);
            }
            else {
                cpContent.setVisibility(View.GONE);
            }

            // An empty query skips highlighting. The identifier names the field that matched, and
            // PHONE and CUSTOM_PROP hits highlight the property value; other identifiers get no
            // highlight.
            if (searchedText.length() > 0) {
                switch (searchObj.getIdentifier()) {
                    case QUICK_REF:
                        spanText(context, taskQuickRef, searchedText);
                        break;
                    case ADDRESS:
                        spanText(context, taskAddress, searchedText);
                        break;
                    case PHONE:
                    case CUSTOM_PROP:
                        spanText(context, cpValue, searchedText);
                        break;
                }
            }

            // Set last so the click listener receives the fully bound hit.
            itemView.setTag(searchObj);
        }

        /**
         * Highlights the first match of the searched text
         *
         * @param context an instance of running context
         * @param tv a reference of {@link TextView TextView} to be spanned
         * @param searchedStr a string to be search
         */
        private void spanText(Context context, TextView tv, String searchedStr)
        {
            // The indices are found in a lowercased copy but applied to the original text. For
            // text "Main St 12" and query "st", startIndex is 5 and endIndex is 7, so "St" turns
            // yellow and later matches stay plain.
            final String actualText = tv.getText().toString();
            final String comparingText = actualText.toLowerCase();

            int startIndex = comparingText.indexOf(searchedStr);
            int endIndex = startIndex + searchedStr.length();

            // With no match the view keeps its plain text.
            if (startIndex != -1) {
                Spannable spannable = new SpannableString(actualText);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_yellow)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        }
    }
}
