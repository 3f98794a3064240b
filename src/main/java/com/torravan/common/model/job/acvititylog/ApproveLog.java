/*
 * Entry for ApproveLogResponse. Base parsing is unchanged; only the icon becomes fa_check_circle.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class ApproveLog extends ActivityLog {

    public ApproveLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_check_circle;
    }

}
