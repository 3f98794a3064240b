/*
 * Parses a "collection" array into a list of ANetwork templates and logs each step. templates
 * stays null when the input is flagged empty, and is an empty list when the array is missing.
 */
package com.torravan.common.model.network;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ANetworkTemplates extends JsonObj {
    public ArrayList<ANetwork> templates;

    public ANetworkTemplates(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty) {
            return;
        }
        Log.z("MAP IS NOT EMPTY");

        JSONArray array = AJSONObject.optJSONArray(jsonObject, "collection");
        templates = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for a non-object entry, and that null is passed to
                // ANetwork as is.
                templates.add(new ANetwork(array.optJSONObject(i)));
                Log.z("templates ADDED");
            }
        }
        Log.z("templates SIZE " + templates.size());

    }
}
