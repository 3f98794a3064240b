/*
 * Entry for RefundJobLogResponse. Base parsing is unchanged; only the icon becomes fa_undo.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class RefundJobLog extends ActivityLog {

    public RefundJobLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_undo;
    }
}
