/*
 * Price range holding bottom and top money amounts parsed from the "bottom" and "top" keys. Both
 * fields are package-private, so only classes in this package can read them. They stay null for
 * empty input and after the no-arg constructor.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.AMoney;

import org.json.JSONObject;

public class APriceRange extends JsonObj{
    AMoney top, bottom;

    public APriceRange() {

    }

    public APriceRange(JSONObject jsonObject){
        super(jsonObject);

        if (isEmpty) {
            return;
        }

        bottom = new AMoney(AJSONObject.optJSONObject(jsonObject,"bottom"));
        top = new AMoney(AJSONObject.optJSONObject(jsonObject,"top"));


    }

    public APriceRange(Cursor cursor){
        super(cursor);
    }
}
