/*
 * Shows one package's dimensions, dimension units, item count and weights. renderView binds the
 * three labels and fills them from the package. Every numeric value passes through
 * getStringFromDouble before it reaches a format string. A click listener that forwards the job to
 * a JobPackageInfoHolderListener is built in the constructor.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.ApackageResponse;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

import java.text.DecimalFormat;

public class JobPackageInfoHolder extends ViewHolder {

    public TextView weightLabel, dimensionLabel, dimentionUnitsLabel;
    private AJobResponse job;
    private ApackageResponse jobPackage;
    private OnClickListener messageButtonTapped;
    private JobPackageInfoHolderListener listener;
    private Context context;

    public JobPackageInfoHolder(Context ctx, AJobResponse job, ApackageResponse jobPackage, JobPackageInfoHolderListener listener)
    {
        this.jobPackage = jobPackage;
        this.listener = listener;
        this.context = ctx;

        initializeListeners();
    }

    @Override
    public int getLayout() {
        return R.layout.jd_package_iview;
    }

    @Override
    public void renderView(View v) {

        dimensionLabel = (TextView) v.findViewById(R.id.dimension_label);
        dimentionUnitsLabel = (TextView) v.findViewById(R.id.dimension_unit_label);
        weightLabel = (TextView) v.findViewById(R.id.weight_label);

        updateDataInfo();
    }

    @Override
    protected void updateDataInfo() {

        if(jobPackage != null) {

            // These log lines only trace the label and raw dimensions; they do not change what is
            // displayed.
            Log.d("Dimension Label = " + dimensionLabel);
            Log.d("Width = " + getStringFromDouble(jobPackage.dimensions.width) + "Height = "+ getStringFromDouble(jobPackage.dimensions.height) + "Length = " + getStringFromDouble(jobPackage.dimensions.length));
            Log.d("Resource ==>> " + context.getString(R.string.dimension_colon));
            // The dimension_colon string takes width, height and length as three format arguments,
            // in that order.
            dimensionLabel.setText(context.getResources().getString(R.string.dimension_colon, getStringFromDouble(jobPackage.dimensions.width), getStringFromDouble(jobPackage.dimensions.height), getStringFromDouble(jobPackage.dimensions.length)));
            dimentionUnitsLabel.setText(context.getResources().getString(R.string.unit, jobPackage.dimensions.units));
            // item_weight_colon takes four arguments in order: item count, unit weight, total
            // weight and the weight units.
            weightLabel.setText(context.getString(R.string.item_weight_colon, jobPackage.items, getStringFromDouble(jobPackage.weight.value), getStringFromDouble(jobPackage.totalWeight.value), jobPackage.weight.units));
        }
    }

    public static String getStringFromDouble(Double value)
    {
        // The pattern keeps at most two fraction digits and drops trailing zeros, e.g. 12.0 gives
        // "12" and 3.456 gives "3.46"; integer digits are not capped, and the separator follows
        // the default locale.
        DecimalFormat myFormatter = new DecimalFormat("##.##");
        return myFormatter.format(value);
    }

    private void initializeListeners()
    {
        messageButtonTapped = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener supplied, the tap is ignored.
                if(listener != null)
                    listener.displayMessagesForJob(job);
            }
        };

    }

    /**
     * Callback through which the holder hands a job to its owner so that the job's messages can be
     * shown.
     */
    public interface JobPackageInfoHolderListener {

        void displayMessagesForJob(AJobResponse job);
    }
}
