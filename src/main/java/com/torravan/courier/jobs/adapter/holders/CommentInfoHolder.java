/*
 * Shows the comments of a job's last destination in one text view. renderView binds the view and
 * fills it right away, and updateDataInfo reads the final entry of the job's destination list.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.courier.R;

public class CommentInfoHolder extends ViewHolder {

    public TextView commentTxt;
    private AJobResponse job;

    public CommentInfoHolder(AJobResponse job)
    {
        this.job = job;
    }

    @Override
    public int getLayout() {
        return R.layout.jd_comment_iview;
    }

    @Override
    public void renderView(View v) {

        commentTxt = (TextView) v.findViewById(R.id.comment_text);
        updateDataInfo();
    }

    @Override
    protected void updateDataInfo() {

        if(job != null)
        {
            // The destination list must hold at least one entry for get(size - 1) to succeed; only
            // the final stop's comments are shown.
            ADestinationResponse destination = this.job.destinations.get(this.job.destinations.size() - 1);
            commentTxt.setText(destination.comments);
        }
    }
}
