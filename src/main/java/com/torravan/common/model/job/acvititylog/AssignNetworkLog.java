/*
 * Entry built for AssignToNetworkLogResponse. It keeps base parsing and shows fa_sitemap, the same
 * icon as ReRouteLog.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class AssignNetworkLog extends ActivityLog {

    public AssignNetworkLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_sitemap;
    }
}
