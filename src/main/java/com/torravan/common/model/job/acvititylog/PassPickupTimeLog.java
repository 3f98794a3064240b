/*
 * Entry for PassPickupTimeLogResponse. It keeps base parsing and shows fa_exclamation_circle, the
 * same icon as PassDeliveryTimeLog.
 */
package com.torravan.common.model.job.acvititylog;

import com.torravan.common.R;

import org.json.JSONObject;

public class PassPickupTimeLog extends ActivityLog {

    public PassPickupTimeLog(JSONObject src) {
        super(src);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fa_exclamation_circle;
    }
}
