/*
 * Describes one user tab with a title, a category string and a sort index, built from explicit
 * values, a JSON object or a database Cursor. When the JSON lacks an index, a counter shared by
 * all instances supplies one near Integer.MAX_VALUE.
 */
package com.torravan.common.model.user;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AUserTab extends JsonObj {

    // Fallback indices count down from the maximum so tabs without an index sort last
    private static int staticIndex = Integer.MAX_VALUE;

    public enum Categories {
        RESOLD,
        RECEIVABLE,
        PUBLIC,
        QUEUE,
        ASSIGNED,
        INPROCESS,
        EXTERNAL,
        COMPLETED
    }

    public String title;
    public String category;
    public int index;

    public AUserTab(String title, String category, int index) {
        this.title = title;
        this.index = index;
        this.category = category;
    }

    public AUserTab(JSONObject dictionary) {
        super(dictionary);

        if (!this.isEmpty) {
            this.title = AJSONObject.optString(dictionary, "title", "Unknown");
            this.category = AJSONObject.optString(dictionary, "category", "");
            // The fallback argument is evaluated before the call, so the shared counter is
            // decremented even when "index" is present.
            this.index = AJSONObject.optInt(dictionary, "index", this.getIndex());
        }
    }

    public AUserTab(Cursor cursorInstance) {
        // All reading from the cursor is left to JsonObj; this class sets no fields here.
        super(cursorInstance);
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        this.title = "Unknown";
        this.category = "";
        this.index = this.getIndex();
    }

    private int getIndex() {
        // Post-decrement returns the current value, so successive calls across all instances give
        // MAX_VALUE, then MAX_VALUE - 1, and so on.
        return staticIndex--;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.putOpt("title", this.title);
            jsonObject.putOpt("category", this.category);
            jsonObject.putOpt("index", this.index);
        } catch (JSONException exception) {
            Log.d("ash_json", exception.getMessage() + " at AUserTab toJson Module!!");
            exception.printStackTrace();
        }

        return jsonObject;
    }
}
