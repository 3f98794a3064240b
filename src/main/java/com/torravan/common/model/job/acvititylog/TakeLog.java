/*
 * Entry for TakeLogResponse. Base parsing is unchanged; only the icon becomes fa_male.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class TakeLog extends ActivityLog {

    public TakeLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_male;
    }
}
