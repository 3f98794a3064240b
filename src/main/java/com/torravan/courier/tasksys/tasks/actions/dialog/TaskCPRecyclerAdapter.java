/*
 * Lists check tasks in a RecyclerView with one row per task, showing the task's ID-type custom
 * properties, its quick reference and either a checkbox or a sync icon. A single view type is
 * used, so onCreateViewHolder always inflates the same row layout, and each TaskItemVH keeps a
 * reference to its adapter. Checkbox changes reach the subclass through the abstract
 * onItemSelected, which finds the task through the checkbox tag set at bind time. setItems
 * replaces the list and redraws every row.
 */
package com.torravan.courier.tasksys.tasks.actions.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomReadProperty;
import com.torravan.common.model.tasksys.tasks.ATSCheckTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class TaskCPRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ATSCheckTask> items;

    /**
     * This is the only value getItemViewType returns, so the switch cases in create and bind
     * always match.
     */
    private final int TASK_ITEM = 1;

    public TaskCPRecyclerAdapter(Context context, ArrayList<ATSCheckTask> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<ATSCheckTask> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<ATSCheckTask> getItems() {
        return this.items;
    }


    @Override
    public int getItemViewType(int position) {
        return TASK_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TASK_ITEM:
                View view = LayoutInflater.from(this.context).inflate(R.layout.ts_view_cnfrm_pkg_group, parent, false);
                viewHolder = new TaskItemVH(this, view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ATSCheckTask task = this.items.get(position);
        switch (holder.getItemViewType()) {
            case TASK_ITEM:
                TaskItemVH activeHolder = (TaskItemVH) holder;
                activeHolder.bindContent(this.context, task);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Implemented by subclasses; it receives the underlying ATSTask and the new checked state for
     * a user change, not for the programmatic setChecked during binding.
     */
    abstract void onItemSelected(ATSTask t, boolean checked);

    public static class TaskItemVH extends RecyclerView.ViewHolder {
        LinearLayout cpContent;
        CheckBox taskCheck;
        TextView taskQuickRef;
        ImageView taskSyncIcn;
        CompoundButton.OnCheckedChangeListener taskCheckListener;

        TaskCPRecyclerAdapter adapter;

        public TaskItemVH(TaskCPRecyclerAdapter adapter, View itemView) {
            super(itemView);
            this.taskCheck = (CheckBox) itemView.findViewById(R.id.task_check);
            this.taskQuickRef = (TextView) itemView.findViewById(R.id.task_quick_ref);
            this.taskSyncIcn = (ImageView) itemView.findViewById(R.id.task_sync);
            this.cpContent = (LinearLayout) itemView.findViewById(R.id.cp_content);
            this.adapter = adapter;
            setupListener(this.adapter.context);
        }

        private void setupListener(Context context) {
            // Built once per holder and reused across binds; it reads the task from the checkbox
            // tag when the change happens, so it reports the task bound most recently.
            taskCheckListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Object obj = buttonView.getTag();
                    // The instanceof check also skips a missing tag.
                    if (obj instanceof ATSCheckTask)
                        adapter.onItemSelected(((ATSCheckTask) obj).getTask(), isChecked);
                }
            };
        }

        public void bindContent(Context context, ATSCheckTask task) {
            // Cleared first because holders are recycled and would otherwise keep property views
            // from a previous task.
            this.cpContent.removeAllViews();
            for (ATSCustomReadProperty customProperty : task.getTask().customProperties) {
                if (customProperty.type == ATSCustomProperty.ID) {
                    View cpView = LayoutInflater.from(context).inflate(R.layout.ts_view_cnfrm_pkg_cp, null);
                    TextView title = (TextView) cpView.findViewById(R.id.cp_title);
                    TextView value = (TextView) cpView.findViewById(R.id.cp_value);
                    title.setText(customProperty.title);
                    value.setText(customProperty.value);
                    this.cpContent.addView(cpView);
                }
            }

            // Hides the property area when the task has no ID-type properties.
            this.cpContent.setVisibility(this.cpContent.getChildCount() == 0? View.GONE : View.VISIBLE);
            this.taskQuickRef.setText(task.getTask().quickReferenceId);

            // A processing task cannot be checked: its listener is detached and the checkbox is
            // replaced by the sync icon.
            if (task.getTask().isProcessing()) {
                this.taskCheck.setOnCheckedChangeListener(null);
                this.taskCheck.setVisibility(View.GONE);
                this.taskSyncIcn.setVisibility(View.VISIBLE);
            } else {
                this.taskSyncIcn.setVisibility(View.GONE);
                this.taskCheck.setVisibility(View.VISIBLE);
                // Detaching before setChecked keeps the restored state from firing onItemSelected;
                // the listener is reattached only after the tag points at the new task.
                this.taskCheck.setOnCheckedChangeListener(null);
                this.taskCheck.setChecked(task.isCheckStatus());
                this.taskCheck.setTag(task);
                this.taskCheck.setOnCheckedChangeListener(taskCheckListener);
            }
        }
    }
}
