/*
 * Entry for PopNotificationLogResponse with no overrides, so it shows the base fa_circle icon.
 */
package com.torravan.common.model.job.acvititylog;

import org.json.JSONObject;

public class PopNotificationLog extends ActivityLog {
    public PopNotificationLog(JSONObject src) {
        super(src);
    }
}
