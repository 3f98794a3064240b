/*
 * Entry for ReviewLogResponse. Base parsing is unchanged; only the icon becomes fa_eye.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class ReviewLog extends ActivityLog {

    public ReviewLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_eye;
    }
}
