/*
 * Entry for IgnoreQueueLogResponse with no overrides, so it shows the base fa_circle icon.
 */
package com.torravan.common.model.job.acvititylog;

import org.json.JSONObject;

public class IgnoreQueueLog extends ActivityLog {
    public IgnoreQueueLog(JSONObject src) {
        super(src);
    }
}
