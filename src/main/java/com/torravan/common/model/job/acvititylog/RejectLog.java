/*
 * Entry for RejectLogResponse. Base parsing is unchanged; only the icon becomes fa_ban.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class RejectLog extends ActivityLog {

    public RejectLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_ban;
    }
}
