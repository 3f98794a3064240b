/*
 * Entry for RevertPickupLogResponse. Base parsing is unchanged; only the icon becomes fa_undo.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class RevertPickupLog extends ActivityLog {

    public RevertPickupLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_undo;
    }
}
