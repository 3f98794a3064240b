/*
 * Holds a job category's name and sort order, read from and written to JSON, along with getters
 * and a one-line text description.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AJobCategory extends JsonObj {
    /** Strings */
    public String name;

    /** Numbers */
    public int order;

    public AJobCategory(JSONObject jsonData) {
        super(jsonData);
        // Fields are filled only for non-empty input; otherwise name stays null and order stays 0.
        if (!isEmpty) {
            this.name = AJSONObject.optString(jsonData, "name");
            this.order = AJSONObject.optInt(jsonData, "order");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();
        try {
            selfObject.putOpt("name", this.name);
            selfObject.putOpt("order", this.order);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AJobCategory toJson Module!!");
            e.printStackTrace();
        }
        return selfObject;
    }

    /**
     * Produces text such as "Name:Parcels | Order:2", and a null name prints as "null".
     */
    public String description() {
        return "Name:" + this.name + " | Order:" + this.order;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }
}
