/*
 * Entry built for AssignLogResponse. Base parsing is unchanged; only the icon becomes fa_male.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class AssignDriverLog extends ActivityLog {

    public AssignDriverLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_male;
    }
}
