/*
 * Holds one completion task: an id, a title, a description and three flags. It is built either
 * directly or from JSON, and toJson writes it back under the same keys it reads.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ACompletionTasks extends JsonObj {

    /** Strings */
    public String id;
    public String title;
    public String description;

    public boolean isHidden;
    public boolean isChecked;
    public boolean isEditable;

    /**
     * The flags are not set here, so all three keep Java's default of false, whereas the JSON
     * constructor treats a missing isEditable as true.
     */
    public ACompletionTasks(String jobId, String title, String description) {
        this.id = jobId;
        this.title = title;
        this.description = description;
    }

    public ACompletionTasks(JSONObject jsonObj) {
        super(jsonObj);
        // Fields are read only when the base class has marked the JSON as non-empty. Missing
        // strings become "" and missing flags become false, except isEditable, which falls back to
        // true.
        if (!isEmpty) {
            this.id = AJSONObject.optString(jsonObj, "id", "");
            this.title = AJSONObject.optString(jsonObj, "title", "");
            this.description = AJSONObject.optString(jsonObj, "description", "");
            this.isHidden = jsonObj.optBoolean("isHidden");
            this.isChecked = jsonObj.optBoolean("isChecked");
            this.isEditable = jsonObj.optBoolean("isEditable", true);
        }
    }


    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();

        try {
            selfObject.putOpt("id", this.id);
            selfObject.putOpt("title", this.title);
            selfObject.putOpt("description", this.description);
            selfObject.putOpt("isHidden", this.isHidden);
            selfObject.putOpt("isChecked", this.isChecked);
            selfObject.putOpt("isEditable", this.isEditable);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ACompletionTasks toJson Module!!");
            e.printStackTrace();
        }
        return selfObject;
    }
}
