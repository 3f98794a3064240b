package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom parcel id of a package, shown as title and id. Missing keys give "", so id is never
 * null once parsed.
 */
public class ACustomParcelID extends JsonObj {

    public String id;
    public String title;

    public ACustomParcelID(JSONObject map) {
        super(map);
        if (!isEmpty) {
            id = AJSONObject.optString(map, "id", "");
            title = AJSONObject.optString(map, "title", "");
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        id = "";
        title = "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("id", id);
            json.putOpt("title", title);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ACustomParcelID toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
