/*
 * Entry for BoostCourierLogResponse. It keeps base parsing and shows fa_dollar, the same icon as
 * AdjustPriceLog.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class BoostCourierLog extends ActivityLog {

    public BoostCourierLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_dollar;
    }
}
