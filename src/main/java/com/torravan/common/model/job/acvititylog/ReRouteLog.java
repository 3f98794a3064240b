/*
 * Entry for ReRouteLogResponse. Base parsing is unchanged; only the icon becomes fa_sitemap.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class ReRouteLog extends ActivityLog {

    public ReRouteLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_sitemap;
    }
}
