/*
 * Entry for ApplyCouponLogResponse with no overrides, so it shows the base fa_circle icon.
 */
package com.torravan.common.model.job.acvititylog;

import org.json.JSONObject;

public class ApplyCouponLog extends ActivityLog {

    public ApplyCouponLog(JSONObject src) {
        super(src);
    }
}
