/*
 * Entry for TakeOverLogResponse. Base parsing is unchanged; only the icon becomes fa_forward.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class TakeOverLog extends ActivityLog {

    public TakeOverLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_forward;
    }
}
