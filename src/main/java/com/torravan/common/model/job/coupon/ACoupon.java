/*
 * Holds a coupon's job and coupon identifiers; building one from a JSON object or a database
 * cursor is handed to the JsonObj superclass.
 */
package com.torravan.common.model.job.coupon;

import android.database.Cursor;

import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class ACoupon extends JsonObj {

    public String jobId;
    public String couponId;

    public ACoupon()
    {
    }

    public ACoupon(JSONObject map)
    {
        super(map);
    }

    public ACoupon(Cursor cursor){
        super(cursor);
    }

}
