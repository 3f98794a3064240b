/*
 * Lists a bundle's points in a RecyclerView, choosing an active or an inactive row layout for each
 * point from isAvailableAndActive. A concrete subclass supplies what happens on a directions tap
 * or a row tap. Each view holder builds its click listeners once when it is created. On every bind
 * it stores the current point as the view tag, so those reused listeners read the right point when
 * clicked. The two-argument constructor takes bundle.points and reads the hide-timestamps setting.
 * The three-argument constructor takes an explicit list and leaves hidePointTime false.
 * setPointList swaps the list and redraws every row.
 */
package com.torravan.courier.tasksys.points;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.context.TaskContextManager;

import java.util.ArrayList;

public abstract class PointListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type ids are returned by getItemViewType and switched on in both
     * onCreateViewHolder and onBindViewHolder, so they must stay distinct.
     */
    private final int ACTIVE_ITEM = 1;
    private final int INACTIVE_TIEM = 2;

    private ABundle bundle;
    private Context context;
    private ArrayList<APoint> points;
    /**
     * When true, every row hides its start time. Only the bundle-only constructor sets it; with
     * the list constructor it stays false.
     */
    private boolean hidePointTime;

    public PointListAdapter(Context context, ABundle bundle, ArrayList<APoint> points) {
        this.context = context;
        this.bundle = bundle;
        this.points = points;
    }

    /**
     * Stores the given list reference and redraws all rows; holders pick up the new points when
     * they rebind.
     */
    public void setPointList(ArrayList<APoint> points) {
        this.points = points;
        notifyDataSetChanged();
    }

    public ArrayList<APoint> getPoints() {
        return points;
    }

    public PointListAdapter(Context context, ABundle bundle) {
        this.context = context;
        this.bundle = bundle;
        // The adapter uses the bundle's own list object rather than a separate list.
        this.points = bundle.points;
        // Read once at construction, so a later settings change does not reach an existing
        // adapter.
        hidePointTime = TaskContextManager.getInstance().getNetworkSettings().hidePointTimestamps;
    }

    @Override
    public int getItemViewType(int position) {
        APoint point = points.get(position);
        // The type is worked out again on each call, so after a refresh a point whose activity
        // changed gets a holder of the other layout.
        return point.isAvailableAndActive() ? ACTIVE_ITEM : INACTIVE_TIEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown type; only the two ids from getItemViewType are expected here.
        RecyclerView.ViewHolder result = null;

        switch (viewType) {
            case ACTIVE_ITEM:
                View view1 = LayoutInflater.from(context)
                        .inflate(R.layout.ts_view_point_active_item, parent, false);
                result = new PointActiveItemVH(this, view1);
                break;
            case INACTIVE_TIEM:
                View view2 = LayoutInflater.from(context)
                        .inflate(R.layout.ts_view_point_inactive_item, parent, false);
                result = new PointInActiveItemVH(this, view2);
                break;
        }

        return result;
    }

    /**
     * Called with the point taken from a directions button's tag; only active rows have that
     * button.
     */
    abstract void onDirectionListener(APoint point);

    /**
     * Called from either row type with the adapter's bundle and the tapped row's point.
     */
    abstract void onItemListener(ABundle bundle, APoint point);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        APoint point = points.get(position);

        // The cast is chosen by the holder's type, not by the point's current state, so each
        // holder class always matches the layout it was built for.
        switch (holder.getItemViewType()) {
            case ACTIVE_ITEM:
                PointActiveItemVH holder1 = (PointActiveItemVH) holder;
                holder1.bindContent(context, point);
                break;
            case INACTIVE_TIEM:
                PointInActiveItemVH holder2 = (PointInActiveItemVH) holder;
                holder2.bindContent(context, point);
                break;
        }
    }

    public ABundle getBundle() {
        return bundle;
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    //  active item
    public static class PointActiveItemVH extends RecyclerView.ViewHolder {
        TextView startTime;
        TextView timeLeft;
        TextView tasksCount;
        TextView address;
        TextView destDistance;
        Button directionBtn;
        PointListAdapter adapter;
        /**
         * One listener instance per holder serves every point the holder is later bound to,
         * because the point is read from the clicked view's tag at click time.
         */
        View.OnClickListener directionListener;
        View.OnClickListener itemListener;

        public PointActiveItemVH(PointListAdapter adapter, View itemView) {
            super(itemView);
            startTime = (TextView) itemView.findViewById(R.id.start_time);
            timeLeft = (TextView) itemView.findViewById(R.id.time_left);
            tasksCount = (TextView) itemView.findViewById(R.id.tasks_count);
            address = (TextView) itemView.findViewById(R.id.address);
            destDistance = (TextView) itemView.findViewById(R.id.dest_distance);
            directionBtn = (Button) itemView.findViewById(R.id.get_directions);

            this.adapter = adapter;
            Context context = adapter.context;
            setupListener(context);
        }

        private void setupListener(final Context context) {
            directionListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    // The tag is set in bindContent; if it is missing or not an APoint, the user
                    // sees a short toast and no callback runs.
                    if (tag instanceof APoint) {
                        APoint point = (APoint) tag;
                        adapter.onDirectionListener(point);
                    } else {
                        Utils.showToast(context, "Invalid Point", Toast.LENGTH_SHORT);
                    }
                }
            };

            itemListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    // Unlike the directions listener, a row tap without a valid point tag is
                    // ignored silently.
                    if (tag instanceof APoint) {
                        APoint point = (APoint) tag;
                        adapter.onItemListener(adapter.bundle, point);
                    }
                }
            };
        }

        public void bindContent(final Context context, APoint point) {
            // Visibility is set in both branches because holders are recycled, and a view hidden
            // for an earlier row would otherwise stay hidden.
            if (adapter.hidePointTime) {
                startTime.setVisibility(View.GONE);
            } else {
                startTime.setVisibility(View.VISIBLE);
                startTime.setText(point.getStartTime());
            }

            // set point's status text
            tasksCount.setText(point.getStatusText());
            // mutate gives this badge its own drawable state, so recolouring it does not recolour
            // other rows that share the same background resource.
            GradientDrawable shape = (GradientDrawable) tasksCount.getBackground().mutate();
            shape.setColor(context.getResources().getColor(point.getStatusBackgroundColor()));
            tasksCount.setTextColor(context.getResources().getColor(point.getStatusForegroundColor()));
            address.setText(point.point.getFormattedAddress());

            directionBtn.setOnClickListener(directionListener);
            // The point is tagged on each bind, so the shared listener sees the row's current
            // point.
            directionBtn.setTag(point);

            itemView.setOnClickListener(itemListener);
            itemView.setTag(point);

            // The background is set in both branches so that a recycled row does not keep the
            // striped look of a processing point.
            if (point.isProcessing()) {
                itemView.setBackgroundResource(R.drawable.diagonal_lines_bg);
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.base_bg));
            }
        }
    }

    //  inactive item
    public static class PointInActiveItemVH extends RecyclerView.ViewHolder {
        TextView startTime;
        TextView tasksCount;
        TextView address;
        PointListAdapter adapter;
        View.OnClickListener itemListener;

        public PointInActiveItemVH(PointListAdapter adapter, View itemView) {
            super(itemView);
            startTime = (TextView) itemView.findViewById(R.id.start_time);
            tasksCount = (TextView) itemView.findViewById(R.id.tasks_count);
            address = (TextView) itemView.findViewById(R.id.address);

            this.adapter = adapter;
            Context context = adapter.context;
            setupListener(context);
        }

        private void setupListener(Context context) {
            itemListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    if (tag instanceof APoint) {
                        APoint point = (APoint) tag;
                        adapter.onItemListener(adapter.bundle, point);
                    }
                }
            };
        }

        public void bindContent(final Context context, APoint point) {
            if (adapter.hidePointTime) {
                startTime.setVisibility(View.GONE);
            } else {
                startTime.setVisibility(View.VISIBLE);
                startTime.setText(point.getStartTime());

                // set point's start text style by status
                if(point.status == APoint.INVALID){
                    int white60 = context.getResources().getColor(R.color.white_60);
                    startTime.setTextColor(white60);
                    startTime.setPaintFlags(startTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else{
                    startTime.setTextColor(Color.WHITE);
                    startTime.setPaintFlags(startTime.getPaintFlags() &(~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            }

            // set point's status text
            tasksCount.setText(point.getStatusText());
            GradientDrawable shape = (GradientDrawable) tasksCount.getBackground().mutate();
            shape.setColor(context.getResources().getColor(point.getStatusBackgroundColor()));
            tasksCount.setTextColor(context.getResources().getColor(point.getStatusForegroundColor()));

            address.setText(point.point.getFormattedAddress());

            itemView.setOnClickListener(itemListener);
            itemView.setTag(point);

            // The background is reset in both branches for the same recycling reason as in the
            // active row.
            if (point.isProcessing()) {
                itemView.setBackgroundResource(R.drawable.diagonal_lines_bg);
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.base_bg));
            }
        }
    }
}
