/*
 * Renders each task of a list as a card showing its quick reference, a processing icon, invalid
 * marking, ID-type custom properties, up to two parcel rows and a button for the remaining
 * parcels. Subclasses supply onTaskSelected and onMoreParcelSelected; each view holder sets the
 * bound task as a view tag and its click listeners read that tag back to call those callbacks.
 * requestTaskGlowAnimation stores one task and rebinds every row; the first holder bound with an
 * equal task plays the glow on its background and clears the field, so one request gives at most
 * one glow.
 */
package com.torravan.courier.tasksys.tasks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomReadProperty;
import com.torravan.common.model.tasksys.tasks.AInventoryItem;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter use to populate the different task list.
 */

public abstract class ATSTaskListAdapter extends RecyclerView.Adapter<ATSTaskListAdapter.TSTaskSingleViewHolder> {

    /**
     * Held exactly as passed to the constructor, with no copy. Changes the owner makes to that
     * list appear after a notifyDataSetChanged, and getTasks hands back this same reference.
     */
    private List<ATSTask> tasks;
    private Context context;
    /**
     * Task whose card should glow on its next bind; null when no glow is pending. The view holder
     * that plays the glow resets it to null.
     */
    private ATSTask glowTask;

    public ATSTaskListAdapter(Context context, ArrayList<ATSTask> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    /**
     * Rebinds all rows so the matching card can pick up glowTask. If no row with an equal task is
     * bound, for example because it is scrolled off screen, the field stays set until such a row
     * is bound.
     */
    public void requestTaskGlowAnimation(ATSTask selected) {
        glowTask = selected;
        notifyDataSetChanged();
    }

    @Override
    public TSTaskSingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same card layout, so viewType is ignored.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ts_task_parcel_card, parent, false);
        // The holder keeps the adapter to reach its context, its glowTask and the abstract
        // callbacks.
        return new TSTaskSingleViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(TSTaskSingleViewHolder holder, int position) {
        holder.bindContent(tasks.get(position));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public List<ATSTask> getTasks() {
        return tasks;
    }

    /**
     * Called when a card is clicked and its view tag is an ATSTask.
     */
    abstract void onTaskSelected(ATSTask task);

    /**
     * Called from the more-parcels button, which is only visible when the task has more than two
     * items.
     */
    abstract void onMoreParcelSelected(ATSTask task);

    /**
     * Holds the views of one card and rebinds them for whichever task the recycled row now shows.
     */
    public static class TSTaskSingleViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView moreInfo;
        private LinearLayout taskContent;
        private TextView quickRef;
        private Button moreParcelsBtn;
        private LinearLayout cpContent;
        private LinearLayout packageContent;
        private ImageLoader imageLoader;
        private View.OnClickListener taskListener;
        private ImageView taskSyncIcn;
        private ATSTaskListAdapter adapter;
        private TextView invalidMsg;
        private AppCompatImageView invalidIcn;

        private View.OnClickListener actionListener;

        public TSTaskSingleViewHolder(ATSTaskListAdapter adapter, View itemView) {
            super(itemView);

            moreInfo = (AppCompatImageView) itemView.findViewById(R.id.more_info_icon);
            taskContent = (LinearLayout) itemView.findViewById(R.id.task_content);
            quickRef = (TextView) itemView.findViewById(R.id.quick_ref);
            moreParcelsBtn = (Button) itemView.findViewById(R.id.more_parcels);
            cpContent = (LinearLayout) itemView.findViewById(R.id.cp_content);
            packageContent = (LinearLayout) itemView.findViewById(R.id.package_content);
            invalidMsg = (TextView) itemView.findViewById(R.id.invalid_msg);
            invalidIcn = (AppCompatImageView) itemView.findViewById(R.id.invalid_icn);
            taskSyncIcn = (ImageView) itemView.findViewById(R.id.task_sync);

            // The dimension is truncated to whole pixels. Each holder gets its own square
            // ImageLoader of that size for parcel thumbnails.
            int thumbSize = (int)adapter.context.getResources().getDimension(R.dimen.package_img_thumb_size);
            imageLoader = new ImageLoader(adapter.context, thumbSize, thumbSize);
            // This assignment must come before setupListeners, because the listeners it creates
            // read this.adapter when clicked.
            this.adapter = adapter;
            setupListeners();
        }

        private void setupListeners() {
            // Created once per holder and attached again at each bind. It reads the view tag at
            // click time, so it always acts on the task the recycled view currently shows.
            taskListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    if (tag instanceof ATSTask) {
                        adapter.onTaskSelected((ATSTask) tag);
                    } else {
                        Utils.showToast(adapter.context, adapter.context.getString(R.string.invalid_selection), 0);
                    }
                }
            };
            // Uses the same tag pattern as taskListener; the tag is the task set by bindContent
            // when the button is shown.
            moreParcelsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    if (tag instanceof ATSTask) {
                        adapter.onMoreParcelSelected((ATSTask) tag);
                    } else {
                        Utils.showToast(adapter.context, adapter.context.getString(R.string.invalid_selection), 0);
                    }
                }
            });
        }


        /**
         * Because holders are recycled, every visual state is set in both directions: the
         * strike-through flag, visibilities, container children and text colours.
         */
        public void bindContent(ATSTask task) {
            quickRef.setText(task.quickReferenceId);
            taskSyncIcn.setVisibility(task.isProcessing() ? View.VISIBLE : View.GONE);

            // Status 5 marks an invalid task
            if (task.status == ATSTask.INVALID) {
                // OR adds the strike-through flag and AND-NOT removes it. Both branches are
                // needed, since a recycled view may still carry the flag from an invalid task it
                // showed before.
                quickRef.setPaintFlags(quickRef.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                invalidMsg.setVisibility(View.VISIBLE);
                invalidIcn.setVisibility(View.VISIBLE);
            } else {
                quickRef.setPaintFlags(quickRef.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                invalidMsg.setVisibility(View.GONE);
                invalidIcn.setVisibility(View.GONE);
            }

            //Task CPs
            cpContent.removeAllViews();
            if (task.status != ATSTask.INVALID) {
                // Only custom properties whose type equals ATSCustomProperty.ID produce a row;
                // invalid tasks get none.
                for (ATSCustomReadProperty cp : task.customProperties) {
                    if (cp.type == ATSCustomProperty.ID) {
                        View view = LayoutInflater.from(adapter.context).inflate(R.layout.ts_view_custom_property, null);
                        TextView title = (TextView) view.findViewById(R.id.cp_title);
                        TextView value = (TextView) view.findViewById(R.id.cp_value);
                        title.setText(cp.title);
                        value.setText(cp.value);

                        // Highlighted tasks get a highlight background with dark title text; the
                        // others get a layer background with light title text.
                        if (task.isSearchHighLighted()) {
                            view.setBackgroundColor(adapter.context.getResources().getColor(R.color.search_highlight));
                            title.setTextColor(adapter.context.getResources().getColor(R.color.black_80));
                        } else {
                            view.setBackgroundColor(adapter.context.getResources().getColor(R.color.layer3));
                            title.setTextColor(adapter.context.getResources().getColor(R.color.white_80));
                        }
                        cpContent.addView(view);
                    }
                }
            }
            // Hides the container when nothing was added, for example for an invalid task or one
            // with no ID-type properties.
            cpContent.setVisibility(cpContent.getChildCount()==0?View.GONE:View.VISIBLE);

            //Add Package
            packageContent.removeAllViews();
            // Hidden first, so the button shows only when the current task itself has more than
            // two items.
            moreParcelsBtn.setVisibility(View.GONE);
            if (task.status != ATSTask.INVALID) {
                // Shows at most the first two items; with 5 items, rows are built for indexes 0
                // and 1 only.
                for (int i = 0; i < task.items.size() && i < 2; i++) {
                    AInventoryItem item = task.items.get(i);
                    View view = LayoutInflater.from(adapter.context).inflate(R.layout.ts_view_parcel_pacakge, null);
                    TextView packageType = (TextView) view.findViewById(R.id.package_type);
                    TextView packageQuickRef = (TextView) view.findViewById(R.id.package_quick_ref);
                    TextView packageDim = (TextView) view.findViewById(R.id.package_dimension);
                    TextView packageWeight = (TextView) view.findViewById(R.id.package_weight);
                    ImageView packageIcon = (ImageView) view.findViewById(R.id.package_icon);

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

                    // The ts_ic_parcel drawable is passed along with the image URL for the loader
                    // to use.
                    imageLoader.loadImage(item.imageUrl, R.drawable.ts_ic_parcel, packageIcon);
                    packageContent.addView(view);
                }

                // Example: 5 items gives 3, shown with the plural string; 3 items gives 1, shown
                // with the singular string; 2 or fewer gives zero or less, and the button stays
                // hidden.
                int remainParcelsCnt = task.items.size() - 2;
                if (remainParcelsCnt > 0) {
                    moreParcelsBtn.setText(adapter.context.getString(remainParcelsCnt > 1 ? R.string.more_parcels : R.string.more_parcel, remainParcelsCnt));
                    moreParcelsBtn.setVisibility(View.VISIBLE);
                    moreParcelsBtn.setTag(task);
                }
            }
            packageContent.setVisibility(packageContent.getChildCount()==0?View.GONE:View.VISIBLE);

            // taskListener reads this tag to find which task was clicked.
            itemView.setTag(task);
            itemView.setOnClickListener(taskListener);

            // Matching uses equals. The background glows once and the field is cleared, so later
            // rebinds of the same task do not repeat the glow.
            if (task.equals(adapter.glowTask)) {
                Utils.glowDrawable(taskContent.getBackground());
                adapter.glowTask = null;
            }
        }
    }
}
