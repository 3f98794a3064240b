/*
 * Carries the user's actions object through unchanged. The constructor keeps the received map, and
 * toJson copies each of its top-level keys and values into the base class's JSON.
 */
package com.torravan.common.model.user;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's "userActions" object. No screen reads its content yet, so it is kept as received and
 * written back unchanged.
 */
public class AUserActions extends JsonObj {

    private JSONObject actions;

    public AUserActions(JSONObject map) {
        super(map);
        if (!isEmpty) {
            // Only the reference is stored, so later changes to that map show up in toJson.
            actions = map;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // An empty map leaves actions null, so only the base class's fields are written.
        if (actions != null) {
            try {
                Iterator<String> keys = actions.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.putOpt(key, actions.opt(key));
                }
            } catch (JSONException e) {
                Log.d("ash_json", e.getMessage() + " at AUserActions toJson Module!!");
                e.printStackTrace();
            }
        }
        return json;
    }
}
