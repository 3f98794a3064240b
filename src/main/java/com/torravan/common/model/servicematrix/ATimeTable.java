/*
 * Reads two schedule lists, collection and delivery, from a JSON object, mapping each array
 * element to an ASchedule in array order; the no-arg and cursor constructors leave both lists
 * null.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ATimeTable extends JsonObj {
    public ArrayList<ASchedule> collectionSchedules;
    public ArrayList<ASchedule> deliverySchedules;

    public ATimeTable() {
    }

    public ATimeTable(Cursor cursor) {
        super(cursor);
    }

    public ATimeTable(JSONObject data) {
        super(data);

        // When the data is not empty, both lists are always created, so a missing key yields an
        // empty list rather than null.
        if (!isEmpty) {
            JSONArray obj = AJSONObject.optJSONArray(data, "collectionSchedules");
            collectionSchedules = new ArrayList<>();

            if (obj != null)
                for (int i = 0; i < obj.length(); i++)
                    collectionSchedules.add(new ASchedule(obj.optJSONObject(i)));

            // The same local variable is reused for the second array.
            obj = AJSONObject.optJSONArray(data, "deliverySchedules");
            deliverySchedules = new ArrayList<>();
            if (obj != null)
                for (int i = 0; i < obj.length(); i++)
                    deliverySchedules.add(new ASchedule(obj.optJSONObject(i)));
        }
    }
}
