/*
 * Service provider with an id, a name and an image address, read from JSON, a cursor, or left
 * blank by the no-arg constructor. The JSON constructor leaves all three fields null when the
 * input is flagged empty.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class AProvider extends JsonObj {
    public String providerId;
    public String name;
    public String imageUrl;


    public AProvider() {
    }

    public AProvider(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty) {
            return;
        }

        providerId = AJSONObject.optString(jsonObject, "providerId");
        name = AJSONObject.optString(jsonObject, "name");
        imageUrl = AJSONObject.optString(jsonObject, "imageUrl");
    }

    public AProvider(Cursor cursor) {
        super(cursor);
    }
}
