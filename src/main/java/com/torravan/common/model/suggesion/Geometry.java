/*
 * Parses a geometry JSON object into a Location built from its "location" object, plus an optional
 * list of type strings.
 */
package com.torravan.common.model.suggesion;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Geometry extends JsonObj {

    public Location location;
    public ArrayList<String> types;

    public Geometry() {
    }

    public Geometry(JSONObject data) {
        super(data);

        // Any exception in this block is caught and logged. Location is already set by then, and
        // the type list keeps only the entries added before the failing element.
        if (!isEmpty) {
            try {
                location = new Location(AJSONObject.optJSONObject(data, "location"));
                JSONArray types = AJSONObject.optJSONArray(data, "types");

                if (types != null) {
                    this.types = new ArrayList<>(types.length());
                    for (int i = 0; i < types.length(); i++) {
                        // getJSONObject throws when an element is not an object, which ends the
                        // loop through the catch below; each element's own "types" key supplies
                        // the string.
                        JSONObject obj = types.getJSONObject(i);
                        String type = AJSONObject.optString(obj, "types");
                        this.types.add(type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.z("Exception in Geometry(JSONObject map) Model");
            }
        }
    }
}
