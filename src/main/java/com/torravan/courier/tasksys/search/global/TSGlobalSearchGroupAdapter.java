package com.torravan.courier.tasksys.search.global;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.common.model.group.tasksys.ATSSearchedTaskGroup;
import com.torravan.courier.R;

import java.util.ArrayList;

/**
 *  Class to Create the Adapter for global search group adapter elements
 *
 */
public abstract class TSGlobalSearchGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int SEARCH_TASK_GROUP_ITEM = 1;

    private ArrayList<ATSSearchedTaskGroup> items;
    private Context context;
    /**
     * Holds -1 only while the list is empty; otherwise it is a valid index into items.
     */
    private int selectedIndex;

    public TSGlobalSearchGroupAdapter(Context context, ArrayList<ATSSearchedTaskGroup> items) {
        this.context = context;
        // Fires the abstract callbacks during construction, so whatever the subclass uses in them
        // must already exist.
        setItems(items);
    }

    /**
     * Update the items list in the adapter
     *
     * @param items updated list of groups
     */
    public void updateItems(ArrayList<ATSSearchedTaskGroup> items) {
        // setItems fires the selection callbacks before the list is redrawn.
        setItems(items);
        notifyDataSetChanged();
    }

    /**
     * Set the items to the global search group adapter
     *
     * @param items items to be added to the recyclerview
     */
    private void setItems(ArrayList<ATSSearchedTaskGroup> items) {
        this.items = items;
        // items must not be null; an empty list clears the selection and reports that nothing was
        // found.
        if(this.items.isEmpty()) {
            selectedIndex = -1;
            onNoItemFound();
        }else{
            // Keep the previous selection if it is still in range, otherwise select the first group
            selectedIndex    =   selectedIndex > -1 && selectedIndex < items.size() ? selectedIndex : 0;
            // For example, a selection of 3 with a new list of 2 groups falls back to 0, so a
            // non-empty list always reports one selected group.
            onItemSelected(items.get(selectedIndex));
        }
    }

    /**
     * Get the items from the adapter
     *
     * @return list of items
     */
    public ArrayList<ATSSearchedTaskGroup> getItems() {
        return items;
    }

    /**
     * Choose for group item view as an element
     * @param position  position of the item in the recyclerview
     * @return          type of recyclerview item
     */
    @Override
    public int getItemViewType(int position) {
        return SEARCH_TASK_GROUP_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns SEARCH_TASK_GROUP_ITEM, so the default branch is never
        // reached.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case SEARCH_TASK_GROUP_ITEM: {
                View view = LayoutInflater.from(context).inflate(R.layout.ts_task_search_group_card, parent, false);
                holder = new TaskGlobalSearchGroupItemVH(this, view);
                break;
            }
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ATSSearchedTaskGroup taskGroup  = items.get(position);
        switch (holder.getItemViewType()) {
            case SEARCH_TASK_GROUP_ITEM: {
                TaskGlobalSearchGroupItemVH activeHolder = (TaskGlobalSearchGroupItemVH) holder;
                activeHolder.bindContent(taskGroup, selectedIndex, position);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called when a group is selected in the task group adapter
     *
     * @param searchedTaskGroup the selected group
     */
    abstract void onItemSelected(ATSSearchedTaskGroup searchedTaskGroup);

    /**
     * Called when no items are found
     */
    abstract void onNoItemFound();

    /**
     * Viewholder class for the Global Search Group element
     *
     */
    public static class TaskGlobalSearchGroupItemVH extends RecyclerView.ViewHolder {

        TextView title;
        TextView selArrow;

        public TaskGlobalSearchGroupItemVH(final TSGlobalSearchGroupAdapter adapter, View itemView) {
            super(itemView);
            title   =   (TextView) itemView.findViewById(R.id.date_label);
            selArrow=   (TextView)itemView.findViewById(R.id.sel_arrow);
            setupListener(adapter);
        }

        private void setupListener(final TSGlobalSearchGroupAdapter adapter) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set in bindContent, so a click resolves to the group currently
                    // bound to this view.
                    Object object = view.getTag();
                    ATSSearchedTaskGroup searchedTaskGroup;
                    if (object instanceof ATSSearchedTaskGroup) {
                        searchedTaskGroup   = (ATSSearchedTaskGroup) object;
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a
                        // layout is pending; then no row shows as selected.
                        adapter.selectedIndex    = TaskGlobalSearchGroupItemVH.this.getAdapterPosition();
                        adapter.onItemSelected(searchedTaskGroup);
                        // Full refresh so the previously selected row loses its highlight and
                        // arrow.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        public void bindContent(ATSSearchedTaskGroup taskGroup, int selIndex) {
            bindContent(taskGroup, selIndex, getAdapterPosition());
        }

        private void bindContent(ATSSearchedTaskGroup taskGroup, int selIndex, int position) {
            title.setText(taskGroup.getGroupName());
            // Compares the given position with the selection; the adapter passes the position
            // passed to onBindViewHolder.
            if (position == selIndex){
                title.setSelected(true);
                selArrow.setVisibility(View.VISIBLE);
            } else {
                selArrow.setVisibility(View.INVISIBLE);
                title.setSelected(false);
            }

            itemView.setTag(taskGroup);
        }
    }
}
