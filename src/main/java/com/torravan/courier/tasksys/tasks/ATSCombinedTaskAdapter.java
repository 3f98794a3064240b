/*
 * Builds one task card per combined task for a RecyclerView and reports every tap to abstract
 * callbacks that a subclass implements. Each bind fills the card header from the first task:
 * address, phone, call link and up to two action buttons. It then greys and strikes the title if
 * the combined task is invalid, and rebuilds up to two task sub-cards, each with its ID-type
 * custom properties and up to two parcels, plus "more" buttons for any overflow. Holders reach
 * into the adapter for its context and for blinkTask, a one-shot marker set by
 * requestTaskGlowAnimation that makes the matching sub-card glow on its next bind.
 */
package com.torravan.courier.tasksys.tasks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskOtherAction;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomReadProperty;
import com.torravan.common.model.tasksys.tasks.AInventoryItem;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.model.tasksys.tasks.ATSTaskResource;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class ATSCombinedTaskAdapter extends RecyclerView.Adapter<ATSCombinedTaskAdapter.TSTaskViewHolder> {

    private Context context;
    private ArrayList<ATSCombinedTask> combinedTasks;
    /**
     * This task's sub-card should glow on the next bind. The holder clears it right after starting
     * the glow, so the glow plays once.
     */
    private ATSTask blinkTask;

    public ATSCombinedTaskAdapter(Context context, ArrayList<ATSCombinedTask> combinedTasks) {
        this.context = context;
        if (combinedTasks == null) {
            this.combinedTasks = new ArrayList<>();
        } else {
            // A shallow copy, so the clear and addAll in updateCombinedTasks never change the
            // caller's list. A null argument gives an empty list.
            this.combinedTasks = (ArrayList<ATSCombinedTask>) combinedTasks.clone();
        }
    }

    @Override
    public TSTaskViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_view_task_card, parent, false);
        return new TSTaskViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(final TSTaskViewHolder holder, int position) {
        holder.bindContent(combinedTasks.get(position));
    }

    @Override
    public int getItemCount() {
        return combinedTasks.size();
    }

    /**
     * Replaces the contents in place and redraws every card. synchronized only keeps concurrent
     * calls to this method from interleaving.
     */
    public synchronized void updateCombinedTasks(ArrayList<ATSCombinedTask> combinedTasks) {
        this.combinedTasks.clear();
        this.combinedTasks.addAll(combinedTasks);
        notifyDataSetChanged();
    }

    public static class TSTaskViewHolder extends RecyclerView.ViewHolder {

        /**
         * These cap the parcels shown per sub-card and the sub-cards shown per card. Anything
         * beyond a cap is summarised by a "more" button carrying the overflow count.
         */
        public static final int MAX_PARCELS = 2;
        private static final int MAX_TASKS = 2;

        private ATSCombinedTaskAdapter adapter;
        private ImageLoader imageLoader;
        private final TextView taskTitle, taskAddress, contactText, callContactTxt;
        private AppCompatButton leftAction;
        private AppCompatButton rightAction;
        private Button moreTasksBtn;
        private LinearLayout taskParcelContent;
        private LinearLayout actionContent;
        /**
         * The item currently bound. The listeners are created once, in the constructor, and read
         * this field at click time, so after recycling they report the card's current item.
         */
        private ATSCombinedTask combinedTask;
        private View.OnClickListener callListener, taskListener, actionListener, moreParcelsListener;

        public TSTaskViewHolder(final ATSCombinedTaskAdapter adapter, View view) {
            super(view);
            taskTitle = view.findViewById(R.id.task_title);
            taskAddress = view.findViewById(R.id.task_address);
            contactText = view.findViewById(R.id.task_contact_number);
            callContactTxt = view.findViewById(R.id.task_call_contact);
            leftAction = view.findViewById(R.id.left_action);
            rightAction = view.findViewById(R.id.right_action);
            moreTasksBtn = view.findViewById(R.id.more_tasks);
            taskParcelContent = view.findViewById(R.id.task_parcel_content);
            actionContent = view.findViewById(R.id.task_action_layout);
            // The thumbnail dimension is used for both the width and the height of parcel images.
            int size = (int) adapter.context.getResources().getDimension(R.dimen.package_img_thumb_size);
            imageLoader = new ImageLoader(adapter.context, size, size);

            // The listeners built next dispatch every tap through this field.
            this.adapter = adapter;
            setupListeners();
        }

        private void setupListeners() {
            callListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call link's tag holds the first task's target resource. After a bind
                    // with no first task the tag is null, and nothing is reported.
                    Object obj = v.getTag();
                    if (obj instanceof ATSTaskResource) {
                        adapter.onCallResource((ATSTaskResource) obj, combinedTask);
                    }
                }
            };

            taskListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each sub-card is tagged with its ATSTask in setupTasksNParcels.
                    adapter.onTaskSelected((ATSTask) v.getTag(), combinedTask);
                }
            };

            actionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only tags that are ATaskAction instances are forwarded; any other tag is
                    // ignored.
                    Object obj = v.getTag();
                    if (obj instanceof ATaskAction) {
                        adapter.onActionSelected((ATaskAction) obj, combinedTask);
                    }
                }
            };

            moreTasksBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onMoreTaskSelected(combinedTask);
                }
            });

            moreParcelsListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is tagged with the task whose parcels overflowed, so the callback
                    // gets that sub-card's task, not the first task.
                    Object obj = v.getTag();
                    if (obj instanceof ATSTask) {
                        adapter.onMoreParcelSelected((ATSTask) obj, combinedTask);
                    }
                }
            };
            leftAction.setOnClickListener(actionListener);
            rightAction.setOnClickListener(actionListener);
        }

        public void bindContent(ATSCombinedTask combinedTask) {
            this.combinedTask = combinedTask;
            taskTitle.setText(combinedTask.getDescription());
            // The header shows only the first task, which may be null; the else branch handles
            // that case.
            ATSTask task = combinedTask.getFirstTask();

            if (task != null) {

                taskAddress.setText(task.point.getFormattedSLAddress());
                contactText.setText(task.targetResource.phoneNumber);
                // The call label string is formatted with an empty name argument.
                callContactTxt.setText(adapter.context.getString(R.string.call_name, ""));
                callContactTxt.setTag(task.targetResource);
                callContactTxt.setOnClickListener(callListener);
                // The action buttons are enabled only while the combined task is not processing.
                setupActions(actionContent, rightAction, leftAction, task.actions, combinedTask.isProcessing()
                        ? false : true);
            } else {

                // Every header field, tag and listener is reset because a recycled holder may
                // still show a previous card's data.
                taskAddress.setText("");
                contactText.setText("");
                callContactTxt.setText("");
                callContactTxt.setTag(null);
                callContactTxt.setOnClickListener(null);
                setupActions(actionContent, rightAction, leftAction, new ArrayList<ATaskAction>(), combinedTask.isProcessing()
                        ? false : true);
            }
            // The theme and sub-cards are redone on every bind, whether or not a first task
            // exists.
            setupCombinedInvalidTheme(combinedTask.isInvalid());
            setupTasksNParcels();
        }

        private void setupCombinedInvalidTheme(boolean isInvalid) {

            int color;
            // OR-ing in or masking out just the strike-through bit leaves the view's other paint
            // flags intact. Clearing the bit matters because a recycled view may still carry it
            // from an invalid card.
            if (isInvalid) {
                color = adapter.context.getResources().getColor(R.color.white_60);
                taskTitle.setPaintFlags(taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                color = Color.WHITE;
                taskTitle.setPaintFlags(taskTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            taskTitle.setTextColor(color);
            taskAddress.setTextColor(color);
            contactText.setTextColor(color);
        }

        private void setupTasksNParcels() {

            // Sub-cards are rebuilt from scratch on each bind, so the old children are removed
            // first to avoid duplicates on recycled cards.
            taskParcelContent.removeAllViews();
            ArrayList<ATSTask> tasks = combinedTask.getTasks();
            // The loop stops at MAX_TASKS: with five tasks, only the first two get sub-cards.
            for (int i = 0; i < tasks.size() && i < MAX_TASKS; i++) {

                ATSTask task = tasks.get(i);
                View taskView = LayoutInflater.from(adapter.context).inflate(R.layout.ts_task_parcel_card, null);
                AppCompatImageView moreInfoIcon = taskView.findViewById(R.id.more_info_icon);
                LinearLayout taskContent = taskView.findViewById(R.id.task_content);
                TextView quickRef = taskView.findViewById(R.id.quick_ref);
                TextView invalidMsg = taskView.findViewById(R.id.invalid_msg);
                AppCompatImageView invalidIcn = taskView.findViewById(R.id.invalid_icn);
                ImageView taskSyncIcn = taskView.findViewById(R.id.task_sync);
                Button moreParcelsBtn = taskView.findViewById(R.id.more_parcels);
                LinearLayout cpContent = taskView.findViewById(R.id.cp_content);
                LinearLayout packageContent = taskView.findViewById(R.id.package_content);
                quickRef.setText(task.quickReferenceId);
                taskSyncIcn.setVisibility(task.isProcessing() ? View.VISIBLE : View.GONE);

                // status 5 marks an invalid task
                if (task.status == ATSTask.INVALID) {
                    quickRef.setPaintFlags(quickRef.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    invalidMsg.setVisibility(View.VISIBLE);
                    invalidIcn.setVisibility(View.VISIBLE);
                } else {
                    quickRef.setPaintFlags(quickRef.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    invalidMsg.setVisibility(View.GONE);
                    invalidIcn.setVisibility(View.GONE);
                }

                cpContent.removeAllViews();
                // Invalid tasks show neither custom properties nor parcels.
                if (task.status != ATSTask.INVALID) {
                    for (ATSCustomReadProperty customProperty : task.customProperties) {
                        // Only properties of type ID are listed.
                        if (customProperty.type == ATSCustomProperty.ID) {
                            View cpView = LayoutInflater.from(adapter.context).inflate(R.layout.ts_view_custom_property, null);
                            TextView title = cpView.findViewById(R.id.cp_title);
                            TextView value = cpView.findViewById(R.id.cp_value);
                            title.setText(customProperty.title);
                            value.setText(customProperty.value);

                            // Highlighted tasks get the search-highlight background with dark
                            // title text; all other tasks get the layer3 background with light
                            // text.
                            if (task.isSearchHighLighted()) {
                                cpView.setBackgroundColor(adapter.context.getResources().getColor(R.color.search_highlight));
                                title.setTextColor(adapter.context.getResources().getColor(R.color.black_80));
                            } else {
                                cpView.setBackgroundColor(adapter.context.getResources().getColor(R.color.layer3));
                                title.setTextColor(adapter.context.getResources().getColor(R.color.white_80));
                            }
                            cpContent.addView(cpView);
                        }
                    }
                }
                // The row is hidden when no property view was added, for example for an invalid
                // task or one with no ID-type property.
                cpContent.setVisibility(cpContent.getChildCount() == 0 ? View.GONE : View.VISIBLE);

                packageContent.removeAllViews();
                moreParcelsBtn.setVisibility(View.GONE);
                if (task.status != ATSTask.INVALID) {
                    for (int j = 0; j < task.items.size() && j < MAX_PARCELS; j++) {

                        AInventoryItem item = task.items.get(j);
                        View packageView = LayoutInflater.from(adapter.context).inflate(R.layout.ts_view_parcel_pacakge, null);
                        TextView packageType = packageView.findViewById(R.id.package_type);
                        TextView packageQuickRef = packageView.findViewById(R.id.package_quick_ref);
                        TextView packageDim = packageView.findViewById(R.id.package_dimension);
                        TextView packageWeight = packageView.findViewById(R.id.package_weight);
                        ImageView packageIcon = packageView.findViewById(R.id.package_icon);

                        packageQuickRef.setText(item.quickReferenceId);
                        packageType.setText(item.description);
                        packageDim.setText(item.dimension.getFormattedDimension());
                        packageWeight.setText(item.weight.getFormattedvalue());

                        if (task.isSearchHighLighted()) {
                            packageType.setTextColor(Color.BLACK);
                            packageQuickRef.setTextColor(Color.BLACK);
                            packageDim.setTextColor(adapter.context.getResources().getColor(R.color.black_60));
                            packageWeight.setTextColor(adapter.context.getResources().getColor(R.color.black_60));
                        } else {
                            packageType.setTextColor(Color.WHITE);
                            packageQuickRef.setTextColor(Color.WHITE);
                            packageDim.setTextColor(adapter.context.getResources().getColor(R.color.white_60));
                            packageWeight.setTextColor(adapter.context.getResources().getColor(R.color.white_60));
                        }

                        // The parcel's image goes into packageIcon, with ts_ic_parcel as the
                        // placeholder.
                        imageLoader.loadImage(item.imageUrl, R.drawable.ts_ic_parcel, packageIcon);
                        packageContent.addView(packageView);
                    }
                    // Overflow count: 5 parcels give 5 - 2 = 3 and the plural string, and 3
                    // parcels give 1 and the singular one. With 2 or fewer the count is zero or
                    // negative, so the button stays hidden.
                    int remainParcelsCnt = task.items.size() - MAX_PARCELS;
                    if (remainParcelsCnt > 0) {
                        moreParcelsBtn.setText(adapter.context.getString(remainParcelsCnt > 1
                                ? R.string.more_parcels : R.string.more_parcel, remainParcelsCnt));
                        moreParcelsBtn.setVisibility(View.VISIBLE);
                        moreParcelsBtn.setTag(task);
                        moreParcelsBtn.setOnClickListener(moreParcelsListener);
                    }
                }
                packageContent.setVisibility(packageContent.getChildCount() == 0 ? View.GONE : View.VISIBLE);

                taskView.setTag(task);
                taskView.setOnClickListener(taskListener);
                taskParcelContent.addView(taskView);
                // On a match, the sub-card's background glows and blinkTask is cleared so later
                // binds don't repeat it. A null blinkTask never matches, because equals(null) is
                // false.
                if (task.equals(adapter.blinkTask)) {
                    Utils.glowDrawable(taskContent.getBackground());
                    adapter.blinkTask = null;
                }
            }
            // The same overflow rule applies to sub-cards: 4 tasks give 2 and the plural text, and
            // exactly 3 give the singular.
            int remainTasksCnt = tasks.size() - MAX_TASKS;
            if (remainTasksCnt > 0) {
                moreTasksBtn.setText(adapter.context.getString(remainTasksCnt > 1
                        ? R.string.more_tasks : R.string.more_task, remainTasksCnt));
                // Visibility is set in both branches because the button belongs to a recycled
                // card.
                moreTasksBtn.setVisibility(View.VISIBLE);
            } else {
                moreTasksBtn.setVisibility(View.GONE);
            }
        }

        // Setup the actions of the task in card view
        public static void setupActions(LinearLayout actionContent, AppCompatButton rightAction,
                                        AppCompatButton leftAction, ArrayList<ATaskAction> actions, boolean enabled) {

            // The first action goes to the right button. The left button shows the second action,
            // or, when there are three or more, a generic ATaskOtherAction built from null in its
            // place. For example, 2 actions put actions[0] on the right and actions[1] on the
            // left; 4 actions put actions[0] on the right and the other-action on the left.
            if (actions.size() == 0) {

                // With no actions, the whole action row is hidden and neither button is touched.
                actionContent.setVisibility(View.GONE);
            } else {

                ATaskAction firstAction = actions.get(0);
                firstAction.setupButtonConfig(rightAction, enabled);
                if (actions.size() > 1) {

                    ATaskAction secondAction;
                    if (actions.size() > 2) {
                        secondAction = new ATaskOtherAction(null);
                    } else {
                        secondAction = actions.get(1);
                    }
                    secondAction.setupButtonConfig(leftAction, enabled);
                    leftAction.setVisibility(View.VISIBLE);
                } else {
                    leftAction.setVisibility(View.GONE);
                }
                actionContent.setVisibility(View.VISIBLE);
                // These run after setupButtonConfig, so both buttons, including a hidden left one,
                // end up with the given enabled state.
                rightAction.setEnabled(enabled);
                leftAction.setEnabled(enabled);
            }
        }
    }

    /**
     * Each callback receives the card's combined task along with the tapped item; the call link
     * reports its target resource.
     */
    abstract void onCallResource(ATSTaskResource resource, ATSCombinedTask combinedTask);

    abstract void onTaskSelected(ATSTask task, ATSCombinedTask combinedTask);

    abstract void onActionSelected(ATaskAction action, ATSCombinedTask combinedTask);

    /**
     * Fired by a sub-card's "more parcels" button, with that sub-card's task.
     */
    abstract void onMoreParcelSelected(ATSTask task, ATSCombinedTask combinedTask);

    /**
     * Fired by the card's "more tasks" button.
     */
    abstract void onMoreTaskSelected(ATSCombinedTask combinedTask);

    /**
     * Marks a task to glow and rebinds every card. The glow fires on the first bound sub-card
     * whose task equals this one, so it shows only if the task is among the first two of its
     * combined task.
     */
    public void requestTaskGlowAnimation(ATSTask task) {
        blinkTask = task;
        notifyDataSetChanged();
    }
}
