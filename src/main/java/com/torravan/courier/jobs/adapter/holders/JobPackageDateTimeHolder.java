/*
 * Shows the pickup or delivery window of a job, chosen by the PackageType given at construction.
 * For pickup it reads the job's calculated pickup schedule. For delivery it reads the drop-off
 * schedule of the last destination. Each case fills a date line, a time range and a small calendar
 * box of month and day. The box and date line come from the window's start, and the end appears
 * only in the range.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.Date;

public class JobPackageDateTimeHolder extends ViewHolder {

    public enum PackageType {
        pickup,
        delivery
    }

    public TextView shippingTypeLabel, dateLabel, timeLabel, calMonthLabel, calDayLabel;
    private AJobResponse job;
    private Context context;
    /**
     * Fixed at construction; it selects which schedule updateDataInfo reads.
     */
    private PackageType type;

    public JobPackageDateTimeHolder(Context ctx, AJobResponse job, PackageType type)
    {
        this.job = job;
        this.type = type;
        this.context = ctx;
    }

    @Override
    public int getLayout() {
        return R.layout.jd_datetime_iview;
    }

    @Override
    public void renderView(View v) {

        shippingTypeLabel = (TextView) v.findViewById(R.id.shipping_type);
        dateLabel = (TextView) v.findViewById(R.id.date_label);
        timeLabel = (TextView) v.findViewById(R.id.time_label);

        calMonthLabel = (TextView) v.findViewById(R.id.month_label);
        calDayLabel = (TextView) v.findViewById(R.id.day_label);

        updateDataInfo();
    }

    @Override
    protected void updateDataInfo() {

        if(job == null)
            return;


        // type must not be null, because switching on a null enum throws NullPointerException.
        switch (type)
        {
            case pickup:
            {
                Date fromDate = job.pickupCalculatedSchedule.from;
                shippingTypeLabel.setText(context.getString(R.string.pickup_time_colon));
                dateLabel.setText(Utils.formattedDateStringWithoutTime(fromDate));
                // The time line joins start and end with " - ", and both ends use the same "h:mm
                // a" pattern.
                timeLabel.setText(Utils.DateToString("h:mm a", fromDate) + " - " + Utils.DateToString("h:mm a", job.pickupCalculatedSchedule.to));

                // The month and day boxes use only the start date, so a window ending on a later
                // day still shows its start day.
                calMonthLabel.setText(Utils.DateToString("MMM", fromDate));
                calDayLabel.setText(Utils.DateToString("dd", fromDate));
            }
            break;

            case delivery:
            {
                //Delivery date represents the last destination's drop off date.
                ADestinationResponse destination = job.destinations.get(job.destinations.size() - 1);

                // The destination list must be non-empty for get(size - 1) to return the final
                // stop.
                Date fromDate = destination.dropOffCalculatedSchedule.from;
                shippingTypeLabel.setText(context.getString(R.string.delivery_time_colon));
                dateLabel.setText(Utils.formattedDateStringWithoutTime(fromDate));
                timeLabel.setText(Utils.DateToString("h:mm a", fromDate) + " - " + Utils.DateToString("h:mm a", destination.dropOffCalculatedSchedule.to));

                calMonthLabel.setText(Utils.DateToString("MMM", fromDate));
                calDayLabel.setText(Utils.DateToString("dd", fromDate));
            }
            break;

            default:
                break;
        }
    }
}
