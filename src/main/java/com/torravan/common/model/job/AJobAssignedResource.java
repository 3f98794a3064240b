/*
 * Carries the name, contact number and image URL of the resource assigned to a job. It can be
 * built from a database cursor, from JSON or empty, and it offers plain getters.
 */
package com.torravan.common.model.job;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class AJobAssignedResource extends JsonObj {
    /** Strings */
    public String name;
    public String contactNumber;
    public String imageUrl;

    /**
     * This constructor sets none of the three fields itself.
     */
    public AJobAssignedResource(Cursor cursor) {
        super(cursor);
    }

    public AJobAssignedResource(JSONObject jsonData) {
        super(jsonData);
        // Fields are read whenever jsonData is non-null, without checking isEmpty.
        if (jsonData != null) {
            this.name = AJSONObject.optString(jsonData, "name");
            this.contactNumber = AJSONObject.optString(jsonData, "contactNumber");
            this.imageUrl = AJSONObject.optString(jsonData, "imageUrl");
        }
    }
    public AJobAssignedResource() {
    }

    public String getName() {
        return name;
    }

    public String getContactNumberc() {
        return contactNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
