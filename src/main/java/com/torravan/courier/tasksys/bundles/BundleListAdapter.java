/*
 * Binds bundles to RecyclerView cards and leaves tap handling to subclasses. A tap on a card
 * reports its bundle through onBundleSelected, and a tap on either action button reports the
 * ATaskAction found in that button's tag through onActionSelected. Each holder keeps the bundle it
 * last bound, so listeners created once in its constructor report the row currently shown after
 * recycling. The action buttons are filled by the shared
 * ATSCombinedTaskAdapter.TSTaskViewHolder.setupActions helper.
 */
package com.torravan.courier.tasksys.bundles;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.tasks.ATSCombinedTaskAdapter;

import java.util.ArrayList;

public abstract class BundleListAdapter extends RecyclerView.Adapter<BundleListAdapter.BundleViewHolder> {
    abstract public void onBundleSelected(ABundle bundle);
    abstract public void onActionSelected(ATaskAction taskAction, ABundle bundle);

    private Context context;
    /**
     * Held by reference; getBundles returns this same list, so changes made through it need a
     * notify call to be shown.
     */
    private ArrayList<ABundle> bundles;


    public BundleListAdapter(Context context, ArrayList<ABundle> bundles) {
        this.context = context;
        this.bundles = bundles;
    }

    public ArrayList<ABundle> getBundles() {
        return this.bundles;
    }

    public void setBundles(ArrayList<ABundle> bundles) {
        this.bundles = bundles;
        // Redraws every row rather than animating individual changes.
        notifyDataSetChanged();
    }

    //region -- overrides of RecyclerView.Adapter
    @Override
    public BundleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ts_view_bundle_card, parent, false);

        // The holder receives the adapter so its click listeners can reach the abstract callbacks.
        return new BundleViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(BundleViewHolder holder, int position) {
        holder.bindContent(bundles.get(position));
    }

    @Override
    public int getItemCount() {
        return bundles.size();
    }
    //endregion

    public static class BundleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind and read at click time, so a recycled holder reports its current bundle
         * rather than the one it was created for.
         */
        private ABundle bundle;

        private TextView quickRef;
        private TextView price;

        private TextView startTime;
        private TextView startCount;
        private TextView startAddress;

        private TextView endTime;
        private TextView endCount;
        private TextView endAddress;

        private LinearLayout actionContent;
        private AppCompatButton leftAction;
        private AppCompatButton rightAction;
        /**
         * A single listener serves both buttons, and the clicked button's tag decides which action
         * is reported.
         */
        private View.OnClickListener actionListener;

        private TextView estDistance;
        private TextView estEffort;
        private TextView stops;

        public BundleViewHolder(View itemView, BundleListAdapter adapter) {
            super(itemView);

            quickRef = (TextView)itemView.findViewById(R.id.quick_ref);
            price = (TextView)itemView.findViewById(R.id.price);

            startTime = (TextView)itemView.findViewById(R.id.start_time);
            startCount = (TextView)itemView.findViewById(R.id.start_cnt);
            startAddress = (TextView)itemView.findViewById(R.id.start_address);

            endTime = (TextView)itemView.findViewById(R.id.end_time);
            endCount = (TextView)itemView.findViewById(R.id.end_cnt);
            endAddress = (TextView)itemView.findViewById(R.id.end_address);

            actionContent = (LinearLayout)itemView.findViewById(R.id.task_action_layout);
            leftAction = (AppCompatButton) itemView.findViewById(R.id.left_action);
            rightAction = (AppCompatButton) itemView.findViewById(R.id.right_action);

            setupListeners(adapter);
        }


        private void setupListeners(final BundleListAdapter adapter) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onBundleSelected(bundle);
                }
            });

            actionListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    // A click on a button whose tag is not an ATaskAction is ignored.
                    if (obj instanceof ATaskAction) {
                        adapter.onActionSelected((ATaskAction)obj, bundle);
                    }
                }
            };

            leftAction.setOnClickListener(actionListener);
            rightAction.setOnClickListener(actionListener);
        }

        public void bindContent(ABundle bundle) {
            this.bundle = bundle;

            quickRef.setText(bundle.quickReferenceId);
            price.setText(bundle.getTotalPrice().priceWithDenotation());

            startTime.setText(bundle.getStartTime());
            // The start count is fixed at 1, while the end count is the bundle's point count; a
            // bundle with 4 points shows 1 and 4.
            startCount.setText("1");
            startAddress.setText(bundle.getStartAddress());

            endTime.setText(bundle.getEndTime());
            // Concatenating with "" turns the int into a String; passing the int alone would make
            // TextView treat it as a string resource id.
            endCount.setText("" + bundle.points.size());
            endAddress.setText(bundle.getEndAddress());

            // Which buttons show depends on bundle.actions; the helper receives the right button
            // before the left.
            ATSCombinedTaskAdapter.TSTaskViewHolder.setupActions(actionContent, rightAction, leftAction, bundle.actions, true);
        }
    }
}
