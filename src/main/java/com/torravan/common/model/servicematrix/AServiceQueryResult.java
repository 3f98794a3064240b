/*
 * Turns a JSON object into a list of ACategory entries read from its "categories" array. Only the
 * JSONObject constructor fills the list, so after the no-arg or cursor constructor it stays null.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AServiceQueryResult extends JsonObj {
    public ArrayList<ACategory> categories;
    public JSONObject log;

    public AServiceQueryResult() {
    }

    public AServiceQueryResult(Cursor cursor) {
        super(cursor);
    }

    public AServiceQueryResult(JSONObject data) {
        super(data);

        if (!isEmpty) {
            JSONArray array = AJSONObject.optJSONArray(data, "categories");
            categories = new ArrayList<>();
            // When the data is not empty, a missing array still leaves an empty, non-null list.
            if (array != null)
                for (int i = 0; i < array.length(); i++)
                    categories.add(new ACategory(array.optJSONObject(i)));
        }
    }
}
