/*
 * A rating choice read from JSON as an id and a display label; the constants hold the id strings
 * "1" to "5" for the five levels, from terrible to excellent.
 */
package com.torravan.common.model.tasksys;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class ATSRatingOption extends JsonObj{
    public final static String TERRIBLE = "1";
    public final static String POOR = "2";
    public final static String AVERAGE = "3";
    public final static String GOOD = "4";
    public final static String EXCELLENT = "5";

    public String id;
    public String label;

    public ATSRatingOption(JSONObject data) {
        super(data);

        if(!isEmpty) {
            id = AJSONObject.optString(data, "id");
            label = AJSONObject.optString(data, "label");
        }
    }
}
