/*
 * Entry for PassDeliveryTimeLogResponse. It keeps base parsing and shows fa_exclamation_circle,
 * the same icon as PassPickupTimeLog.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class PassDeliveryTimeLog extends ActivityLog {

    public PassDeliveryTimeLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_exclamation_circle;
    }
}
