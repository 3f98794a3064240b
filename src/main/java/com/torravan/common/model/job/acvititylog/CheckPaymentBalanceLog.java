/*
 * Entry for CheckPaymentBalanceLogResponse with no overrides, so it shows the base fa_circle icon.
 */
package com.torravan.common.model.job.acvititylog;

import org.json.JSONObject;

public class CheckPaymentBalanceLog extends ActivityLog {
    public CheckPaymentBalanceLog(JSONObject src) {
        super(src);
    }
}
