/*
 * Entry for CancelJobLogResponse. Base parsing is unchanged; only the icon becomes
 * fa_times_circle.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class CancelJobLog extends ActivityLog {
    public CancelJobLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_times_circle;
    }
}
