/*
 * Title and value pair with a type code, built from given values or from JSON and serialized under
 * all three keys. It extends JsonObj directly, so it has no listener, visitors or completion rule.
 */
package com.torravan.common.model.tasksys.customproperty;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSCustomReadProperty extends JsonObj {

    public String value;
    public String title;
    public int type;

    /**
     * Takes the values as given without parsing any JSON.
     */
    public ATSCustomReadProperty(int type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }

    public ATSCustomReadProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    /**
     * A map flagged empty leaves title and value null and type 0.
     */
    private void initialize(JSONObject map) {
        if (!isEmpty) {
            type = AJSONObject.optInt(map, "type");
            title = AJSONObject.optString(map, "title", "");
            value = AJSONObject.optString(map, "value", "");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // Unlike the editable properties, type is written back too.
            jsonObject.putOpt("type", type);
            jsonObject.putOpt("value", value);
            jsonObject.putOpt("title", title);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ATSCustomReadProperty toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
