/*
 * Entry for MakeCompanyCreditPaymentLogResponse. It keeps base parsing and shows the fa_ellipsis_h
 * icon.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class CompanyCreditLog extends ActivityLog {

    public CompanyCreditLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_ellipsis_h;
    }

}
