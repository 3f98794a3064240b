/*
 * Renders a tappable row that opens the activity log for one job. renderView finds the title view,
 * builds the click listener and attaches it to the whole row. A tap creates an
 * ActivityLogFragment, hands it this job and asks the parent fragment to add it as a child in the
 * contents container. updateDataInfo changes nothing, so the row shows what its layout defines.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.courier.R;
import com.torravan.courier.jobs.detail.log.ActivityLogFragment;

public class JobActivityInfoHolder extends ViewHolder {

    private TextView tv;
    private FragmentX parent;
    private OnClickListener viewListener;
    private AJobResponse job;

    public JobActivityInfoHolder(FragmentX parent, AJobResponse job)
    {
        this.parent = parent;
        this.job = job;
    }

    @Override
    public int getLayout() {
        return R.layout.jd_activity_log_iview;
    }

    @Override
    public void renderView(View v) {

        tv = (TextView) v.findViewById(R.id.title);

        // The listener is built here before it is attached; setOnClickListener would otherwise
        // receive null and the row would ignore taps.
        initializeListeners();
        v.setOnClickListener(viewListener);
        updateDataInfo();
    }

    @Override
    protected void updateDataInfo() {

    }

    private void initializeListeners()
    {
        viewListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

               addDetailFragment();
            }
        };

    }

    /**
     * Needs the parent fragment passed at construction, which places the new fragment in the
     * R.id.contents container.
     */
    private void addDetailFragment()
    {
        ActivityLogFragment f = new ActivityLogFragment();
        f.job = job;

        this.parent.requestAddChildFragment(R.id.contents, f);
    }
}
