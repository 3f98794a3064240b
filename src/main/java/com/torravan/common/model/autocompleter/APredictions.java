/*
 * Models one autocomplete prediction. It reads the "description" and "reference" fields from JSON
 * and writes them back under the same keys in toJson. It supplies the description as a
 * suggestion's title and an empty string as its detail title.
 */
package com.torravan.common.model.autocompleter;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class APredictions extends JsonObj {
    public String placeDescription;
    public String reference;

    public APredictions() {
    }

    public APredictions(JSONObject jsonObject) {
        super(jsonObject);

        // isEmpty, inherited from JsonObj, stops parsing early and leaves both fields null.
        if (isEmpty)
            return;

        placeDescription = AJSONObject.optString(jsonObject, "description","");
        reference = AJSONObject.optString(jsonObject, "reference", "");

    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // putOpt skips null values, so a prediction whose fields were never set adds neither
            // key.
            jsonObject.putOpt("description", placeDescription);
            jsonObject.putOpt("reference", reference);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at APredictions toJson Module!!");
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Only the JsonObj cursor constructor runs here, and this class reads neither field from the
     * cursor.
     */
    public APredictions(Cursor cursor) {
        super(cursor);
    }

    String suggestionTitle() {
        return placeDescription;
    }

    String suggestionDetailTitle() {
        return "";
    }
}
