/*
 * Entry for DeliveryExceptionLogResponse. Base parsing is unchanged; only the icon becomes
 * fa_flag.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class DeliveryExceptionLog extends ActivityLog {

    public DeliveryExceptionLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_flag;
    }
}
