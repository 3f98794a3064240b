/*
 * Shows a job's header: tracking references, service name, state, prices and any cash-on-delivery
 * amount. renderView binds the views, then updateDataInfo fills them. When the job has a
 * dispatcher price, a block with both the courier and dispatcher totals replaces the single price
 * line; otherwise only the courier total shows. The COD line appears only when an amount is set. A
 * click listener that forwards the job to a JobInfoDetailHolderListener is built in the
 * constructor.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.courier.R;

public class JobInfoDetailHolder extends ViewHolder {

    private TextView oldTrackingTxt, trackingTxt, jobStatusTxt, jobPrice, jobCOD, serviceNametxt;
    private RelativeLayout  dispPriceInfo;
    private AJobResponse job;
    private Context context;
    private OnClickListener messageButtonTapped;
    private JobInfoDetailHolderListener listener;

    public JobInfoDetailHolder(Context context, AJobResponse job, JobInfoDetailHolderListener listener) {

        this.context = context;
        this.job = job;
        this.listener = listener;

        initializeListeners();
    }

    @Override
    public int getLayout() {
        return R.layout.jd_iview;
    }

    @Override
    public void renderView(View v) {
        oldTrackingTxt = (TextView) v.findViewById(R.id.old_tracking_id);
        trackingTxt = (TextView) v.findViewById(R.id.tracking_id);
        jobPrice = (TextView) v.findViewById(R.id.job_price);
        jobCOD = (TextView) v.findViewById(R.id.job_cod_text);
        dispPriceInfo = (RelativeLayout) v.findViewById(R.id.dispatcher_price_info);
        serviceNametxt = (TextView) v.findViewById(R.id.service_name);
        jobStatusTxt = (TextView) v.findViewById(R.id.job_status_text);

        updateDataInfo();


    }

    @Override
    protected void updateDataInfo() {

        if(job != null)
        {
            // The view ids differ from the field names: trackingId goes to old_tracking_id and
            // quickReference goes to tracking_id.
            oldTrackingTxt.setText(job.trackingId);
            trackingTxt.setText(job.quickReference);
            serviceNametxt.setText(job.serviceName);
            jobStatusTxt.setText(job.state);

            // Each branch sets the visibility of both price views, so the result does not depend
            // on the layout's defaults.
            if(job.dispatcherPrice.isEmpty())
            {
                dispPriceInfo.setVisibility(View.GONE);
                jobPrice.setVisibility(View.VISIBLE);
                jobPrice.setText(job.courierPrice.totalPrice.priceWithDenotation());

            }else
            {
                dispPriceInfo.setVisibility(View.VISIBLE);
                jobPrice.setVisibility(View.GONE);

                // These two views are looked up inside the dispatcher block and are only filled
                // when that block is shown.
                TextView courierPrice = (TextView) dispPriceInfo.findViewById(R.id.courier_price);
                TextView dispatcherPrice = (TextView) dispPriceInfo.findViewById(R.id.dispatcher_price);

                courierPrice.setText(job.courierPrice.totalPrice.priceWithDenotation());
                dispatcherPrice.setText(job.dispatcherPrice.totalPrice.priceWithDenotation());
            }

            if(job.amountCOD.isEmpty())
                jobCOD.setVisibility(View.GONE);
            else {
                jobCOD.setVisibility(View.VISIBLE);
                // The cod_amount string wraps the amount, formatted with its denotation.
                jobCOD.setText(context.getString(R.string.cod_amount, job.amountCOD.priceWithDenotation()));
            }
        }
    }

    private void initializeListeners()
    {
        messageButtonTapped = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener supplied, a tap is ignored.
                if(listener != null)
                    listener.displayMessagesForJob(job);
            }
        };

    }

    /**
     * Callback through which the holder hands its job to the owner so that the job's messages can
     * be shown.
     */
    public interface JobInfoDetailHolderListener {

        void displayMessagesForJob(AJobResponse job);
    }
}
