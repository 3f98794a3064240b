package com.torravan.common.model;

import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every JSON model. A null or empty source leaves the object empty and runs
 * defaultInitialization, so subclasses only parse when isEmpty is false.
 */
public class JsonObj {

    protected boolean isEmpty = true;

    /**
     * Stays empty and does not run defaultInitialization.
     */
    public JsonObj() {
    }

    public JsonObj(JSONObject map) {
        isEmpty = (map == null || map.length() == 0);
        if (isEmpty) {
            defaultInitialization();
        }
    }

    public JsonObj(Cursor cursor) {
        isEmpty = (cursor == null || cursor.getCount() == 0);
        if (isEmpty) {
            defaultInitialization();
        }
    }

    public void defaultInitialization() {
    }

    /**
     * Adds no keys of its own; subclasses put theirs into the returned object.
     */
    public JSONObject toJson() {
        return new JSONObject();
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * Null entries are skipped; a null list gives an empty array.
     */
    protected JSONArray toJsonArray(List<? extends JsonObj> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (JsonObj obj : list) {
                if (obj != null) {
                    array.put(obj.toJson());
                }
            }
        }
        return array;
    }
}
