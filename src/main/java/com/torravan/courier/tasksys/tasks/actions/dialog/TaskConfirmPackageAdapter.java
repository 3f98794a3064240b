/*
 * Shows tasks and their inventory items as one flat, checkable list, where each task row is
 * followed by one row per item. The check state of each task lives in a parallel list of
 * ATSTaskCPStatus objects. The constructor builds the row list and the statuses from the task list
 * once, then creates three shared listeners that the holders attach at bind time. A user check
 * updates a status, found through the checkbox tag; notifyUpdate then calls the subclass hook
 * onCheckStatusChanged and redraws all rows. Query methods summarise the statuses, and
 * getCheckedTasks rejects partly checked tasks.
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

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomReadProperty;
import com.torravan.common.model.tasksys.tasks.AInventoryItem;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.model.tasksys.tasks.ATSTaskCPStatus;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class TaskConfirmPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ATSTask> tasks;
    /**
     * Same order and size as tasks, so index i holds the check state of task i.
     */
    private ArrayList<ATSTaskCPStatus> checkStatus;
    /**
     * Flattened rows in the layout that initializeItems builds.
     */
    private ArrayList<ItemType> items;

    private CompoundButton.OnCheckedChangeListener itemCheckListener, groupCheckListener;
    private View.OnClickListener checkListener;

    private final int TASK_VIEW_TYPE = 1, PARCEL_VIEW_TYPE = 2;

    public TaskConfirmPackageAdapter(Context context, ArrayList<ATSTask> tasks) {
        this.context = context;
        this.tasks = tasks;
        // All three must run before the first bind; items and statuses are computed from tasks
        // here and are not rebuilt later.
        initializeItems();
        initializeCheckStatus();
        initializeListener();
    }

    public ArrayList<ATSTask> getTasks() {
        return this.tasks;
    }

    public ArrayList<ATSTaskCPStatus> getCheckStatus() {
        return this.checkStatus;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TASK_VIEW_TYPE:
                viewHolder = new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_view_cnfrm_pkg_group, parent, false));
                break;

            case PARCEL_VIEW_TYPE:
                viewHolder = new ParcelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_view_cnfrm_pkg_child, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemType itemType = this.items.get(position);
        // Task rows look up their task by index and item rows by parentIndex; if the lists have
        // drifted apart, the exception is logged and the row keeps its previous content.
        try {
            switch (holder.getItemViewType()) {
                case TASK_VIEW_TYPE:
                    TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
                    taskViewHolder.bindContent(itemType, this.tasks.get(itemType.index), this.checkStatus.get(itemType.index), this.checkListener, this.groupCheckListener);
                    break;
                case PARCEL_VIEW_TYPE:
                    ParcelViewHolder parcelViewHolder = (ParcelViewHolder) holder;
                    parcelViewHolder.bindContent(itemType, this.tasks.get(itemType.parentIndex), this.checkStatus.get(itemType.parentIndex), this.checkListener, this.itemCheckListener);
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At onBindViewHolder(...) of TaskConfirmPackageAdapter");
        }
    }

    /**
     * Example: tasks with 2 and 1 items give five rows: T0, item 0 of T0, item 1 of T0, T1, item 0
     * of T1. Task rows store the task index with parentIndex -1, and item rows store the item
     * index and the task index.
     */
    private void initializeItems() {
        this.items = new ArrayList<ItemType>();
        ATSTask task;
        for (int i = 0; i < this.tasks.size(); i++) {
            task = this.tasks.get(i);
            items.add(new ItemType(TASK_VIEW_TYPE, i));
            for (int j = 0; j < task.items.size(); j++) {
                items.add(new ItemType(PARCEL_VIEW_TYPE, j, i));
            }
        }
    }

    private void initializeCheckStatus() {
        this.checkStatus = new ArrayList<ATSTaskCPStatus>();
        for (ATSTask task : this.tasks) {
            // Each task starts unchecked, with one child slot per item.
            this.checkStatus.add(new ATSTaskCPStatus(false, task.items.size()));
        }
    }

    /**
     * Calls the hook first, then redraws.
     */
    private void notifyUpdate() {
        onCheckStatusChanged();
        notifyDataSetChanged();
    }

    /**
     * Recomputes the row count from the live task list and compares it with the lists built in the
     * constructor. For example, tasks with 2 and 1 items need 2 + 3 = 5 rows. A task added after
     * construction to the list returned by getTasks makes this return true.
     */
    public boolean isInconsistent() {
        int rowCount = this.tasks.size();
        for (ATSTask task : this.tasks) {
            rowCount += task.items.size();
        }
        return this.tasks.size() != this.checkStatus.size() || rowCount != this.items.size();
    }

    public void initializeListener() {
        // A row click flips the checkbox stored in the row's tag, which in turn fires that
        // checkbox's own change listener.
        checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox packageCheck = (CheckBox) v.getTag();
                packageCheck.setChecked(!packageCheck.isChecked());
            }
        };

        itemCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Item checkbox tags read parent-item, so "1-0" updates item 0 of task 1.
                String[] positions = buttonView.getTag().toString().split("-");
                int groupPosition = Integer.valueOf(positions[0]);
                int itemPosition = Integer.valueOf(positions[1]);
                checkStatus.get(groupPosition).setChildStatus(itemPosition, isChecked);
                notifyUpdate();
            }
        };
        groupCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Group checkbox tags hold the task index as an Integer, which the cast unboxes.
                int position = (int) buttonView.getTag();
                ATSTaskCPStatus checkedStatus = checkStatus.get(position);
                checkedStatus.setGroupCheked(isChecked);
                notifyUpdate();
            }
        };
    }

    public void setTaskCheckStatus(ATSTask task, boolean checkStatus) {
        // indexOf matches by equals; a task not in the list is ignored and nothing is notified.
        int index = this.tasks.indexOf(task);
        if (index >= 0) {
            ATSTaskCPStatus checkedStatus = this.checkStatus.get(index);
            checkedStatus.setGroupCheked(checkStatus);
            notifyUpdate();
        }
    }

    public abstract void onCheckStatusChanged();

    /**
     * Returns the state of the first unchecked task, or true when every task is checked; an empty
     * list gives false.
     */
    public boolean isAllChecked() {
        boolean status = false;
        for (ATSTaskCPStatus taskStatus : this.checkStatus) {
            status = taskStatus.isGroupCheked();
            if (!status) break;
        }
        return status;
    }

    public int getCheckedTasksCount() {
        int checkedCnt = 0;
        for (ATSTaskCPStatus taskStatus : this.checkStatus) {
            if (taskStatus.isGroupCheked()) checkedCnt++;
        }
        return checkedCnt;
    }

    /**
     * Scans item states and returns at the first checked item; a task with no items adds nothing,
     * and an empty list gives false.
     */
    public boolean isAnyChecked() {
        boolean status = false;
        for (ATSTaskCPStatus taskStatus : this.checkStatus) {
            for (Boolean taskItemStatus : taskStatus.getItemStatus()) {
                status = taskItemStatus;
                if (status) break;
            }
            if (status) return status;
        }
        return status;
    }

    /**
     * Redraws the rows without calling onCheckStatusChanged, unlike the listeners and
     * setTaskCheckStatus.
     */
    public void selectAll(boolean status) {
        for (ATSTaskCPStatus checkCpStatus : this.checkStatus) {
            checkCpStatus.setGroupCheked(status);
        }
        notifyDataSetChanged();
    }

    /**
     * Fully checked tasks are collected, a partly checked task aborts the whole call with the
     * confirm-parcel alert, and any other status leaves the task out.
     */
    public ArrayList<ATSTask> getCheckedTasks() throws JResponseError {
        ArrayList<ATSTask> checkedTasks = new ArrayList<ATSTask>();
        ATSTaskCPStatus checkedStatus;
        for (int i = 0; i < this.tasks.size(); i++) {
            checkedStatus = this.checkStatus.get(i);
            switch (checkedStatus.getCheckedStatus()) {
                case ALL:
                    checkedTasks.add(this.tasks.get(i));
                    break;
                case PARTIAL:
                    throw new JResponseError(this.context.getString(R.string.confirm_parcel_alert));
            }
        }
        return checkedTasks;
    }


    /**
     * Returns the row of the task's header: its index plus the item rows of the tasks before it.
     * For example, the second task after one with 2 items is row 1 + 2 = 3. Tasks match by id.
     * With no match, the loop ends at the last task after counting all items, and an empty list
     * gives -1.
     */
    public int getItemPosition(ATSTask mTask) {
        int childCount = 0;
        int index = -1;
        for (int i = 0; i < this.tasks.size(); i++) {
            ATSTask task = this.tasks.get(i);
            index = i;
            if (mTask.id.equals(task.id)) {
                break;
            }
            childCount += task.items.size();
        }
        return index + childCount;
    }

    /**
     * Row descriptor: index is the task index for task rows and the item index for item rows;
     * parentIndex is the owning task index, or -1 for task rows.
     */
    private class ItemType {
        public int index;
        public int parentIndex;
        public int type;

        ItemType(int type, int index) {
            initialize(type, index, -1);
        }

        ItemType(int type, int index, int parentIndex) {
            initialize(type, index, parentIndex);
        }

        private void initialize(int type, int index, int parentIndex) {
            this.type = type;
            this.index = index;
            this.parentIndex = parentIndex;
        }
    }

    private static class TaskViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cpContent;
        CheckBox taskGroupCheckBox;
        TextView taskQuickRef;
        ImageView taskSyncIcn;

        public TaskViewHolder(View itemView) {
            super(itemView);
            this.cpContent = (LinearLayout) itemView.findViewById(R.id.cp_content);
            this.taskGroupCheckBox = (CheckBox) itemView.findViewById(R.id.task_check);
            this.taskQuickRef = (TextView) itemView.findViewById(R.id.task_quick_ref);
            this.taskSyncIcn = (ImageView) itemView.findViewById(R.id.task_sync);
        }

        public void bindContent(ItemType item, ATSTask task, ATSTaskCPStatus checkStatus, View.OnClickListener checkListener, CompoundButton.OnCheckedChangeListener groupCheckListener) {
            // Cleared because recycled holders keep the property views of the task bound last.
            this.cpContent.removeAllViews();
            for (ATSCustomReadProperty customProperty : task.customProperties) {
                if (customProperty.type == ATSCustomProperty.ID) {
                    View cpView = LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.ts_view_cnfrm_pkg_cp, null);
                    TextView title = (TextView) cpView.findViewById(R.id.cp_title);
                    TextView value = (TextView) cpView.findViewById(R.id.cp_value);
                    title.setText(customProperty.title);
                    value.setText(customProperty.value);
                    this.cpContent.addView(cpView);

                }
            }
            this.cpContent.setVisibility(this.cpContent.getChildCount() == 0? View.GONE : View.VISIBLE);
            this.taskQuickRef.setText(task.quickReferenceId);

            // A processing task shows the sync icon instead of a checkbox, and its row stops
            // responding to clicks.
            if (task.isProcessing()) {
                this.taskGroupCheckBox.setOnCheckedChangeListener(null);
                this.itemView.setOnClickListener(null);
                this.taskSyncIcn.setVisibility(View.VISIBLE);
                this.taskGroupCheckBox.setVisibility(View.GONE);
            } else {
                this.taskSyncIcn.setVisibility(View.GONE);
                this.taskGroupCheckBox.setVisibility(View.VISIBLE);
                // The listener is detached so that restoring the stored state does not fire
                // groupCheckListener and trigger a redraw; both tags are set before it is
                // reattached.
                this.taskGroupCheckBox.setOnCheckedChangeListener(null);
                this.taskGroupCheckBox.setChecked(checkStatus.isGroupCheked());
                this.itemView.setTag(this.taskGroupCheckBox);
                this.itemView.setOnClickListener(checkListener);
                this.taskGroupCheckBox.setTag(item.index);
                this.taskGroupCheckBox.setOnCheckedChangeListener(groupCheckListener);
            }
        }
    }

    private static class ParcelViewHolder extends RecyclerView.ViewHolder {
        CheckBox taskItemCheck;
        TextView packageType;
        TextView packageQuickRef;
        TextView packageDim;
        TextView packageWeight;
        ImageView packageIcon;
        View separator;
        ImageLoader imageLoader;

        public ParcelViewHolder(View itemView) {
            super(itemView);
            this.taskItemCheck = (CheckBox) itemView.findViewById(R.id.task_item_check);
            this.packageType = (TextView) itemView.findViewById(R.id.package_type);
            this.packageQuickRef = (TextView) itemView.findViewById(R.id.package_quick_ref);
            this.packageDim = (TextView) itemView.findViewById(R.id.package_dimension);
            this.packageWeight = (TextView) itemView.findViewById(R.id.package_weight);
            this.packageIcon = (ImageView) itemView.findViewById(R.id.package_icon);
            this.separator = itemView.findViewById(R.id.separator);
            // getDimension is truncated to whole pixels, and each holder gets its own loader sized
            // to the square thumbnail.
            int thumbSize = (int) itemView.getContext().getResources().getDimension(R.dimen.package_img_thumb_size);
            this.imageLoader = new ImageLoader(itemView.getContext(), thumbSize, thumbSize);
        }

        public void bindContent(ItemType itemType, ATSTask task, ATSTaskCPStatus checkStatus, View.OnClickListener checkListener, CompoundButton.OnCheckedChangeListener itemCheckListener) {
            AInventoryItem item = task.items.get(itemType.index);
            this.packageQuickRef.setText(item.quickReferenceId);
            this.packageType.setText(item.description);
            this.packageDim.setText(item.dimension.getFormattedDimension());
            this.packageWeight.setText(item.weight.getFormattedvalue());
            this.imageLoader.loadImage(item.imageUrl, R.drawable.ts_ic_parcel, this.packageIcon);

            if (task.isProcessing()) {
                this.taskItemCheck.setOnCheckedChangeListener(null);
                this.itemView.setOnClickListener(null);
                // INVISIBLE keeps the checkbox's space in the row, whereas the task row uses GONE.
                this.taskItemCheck.setVisibility(View.INVISIBLE);
            } else {
                this.taskItemCheck.setVisibility(View.VISIBLE);
                // Detached for the same reason as in the task row; the tag encodes the task and
                // item indexes that itemCheckListener splits apart.
                this.taskItemCheck.setOnCheckedChangeListener(null);
                this.taskItemCheck.setChecked(checkStatus.getChildStatus(itemType.index));
                this.itemView.setTag(this.taskItemCheck);
                this.itemView.setOnClickListener(checkListener);
                this.taskItemCheck.setTag(itemType.parentIndex + "-" + itemType.index);
                this.taskItemCheck.setOnCheckedChangeListener(itemCheckListener);
            }

            // The separator shows only under the last item of a task; for example, index 2 of 3
            // items matches because 3 == 2 + 1.
            if (task.items.size() == itemType.index + 1) {
                this.separator.setVisibility(View.VISIBLE);
            } else {
                this.separator.setVisibility(View.GONE);
            }
        }
    }
}
