/*
 * Bookable service with ids, a name, an image address, a price, a provider and a timetable, parsed
 * from JSON. Their own classes build the nested price, provider and timetable.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.AMoney;

import org.json.JSONObject;

public class AService extends JsonObj {
    public String serviceID;
    public String pricingId;
    public String name;
    public String imageUrl;
    public AMoney price;
    public AProvider provider;
    public ATimeTable timeTable;

    public AService() {
    }

    public AService(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty) {
            return;
        }

        // Some JSON keys differ in case from their fields: "serviceId" feeds serviceID, and
        // "timetable" feeds timeTable.
        serviceID = AJSONObject.optString(jsonObject, "serviceId");
        pricingId = AJSONObject.optString(jsonObject,"pricingId");
        name = AJSONObject.optString(jsonObject, "name");
        imageUrl = AJSONObject.optString(jsonObject, "imageUrl");
        // Nested objects are built even when their keys are missing.
        price = new AMoney(AJSONObject.optJSONObject(jsonObject, "price"));
        provider = new AProvider(AJSONObject.optJSONObject(jsonObject, "provider"));
        timeTable= new ATimeTable(AJSONObject.optJSONObject(jsonObject, "timetable"));
    }

    public AService(Cursor cursor) {
        super(cursor);
    }
}
