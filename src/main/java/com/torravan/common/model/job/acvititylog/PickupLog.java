/*
 * Entry for PickupLogResponse. Base parsing is unchanged; only the icon becomes fa_truck.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class PickupLog extends ActivityLog {

    public PickupLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_truck;
    }
}
