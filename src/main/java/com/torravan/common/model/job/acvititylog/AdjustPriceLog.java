/*
 * Entry built by AdjustPriceLogResponse. It keeps all the base parsing and shows the fa_dollar
 * icon.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class AdjustPriceLog extends ActivityLog {

    public AdjustPriceLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_dollar;
    }
}
