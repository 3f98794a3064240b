/*
 * Request body naming a network and its group. The caller sets the fields directly and toJson
 * writes them out, since the JSON constructor does not read them.
 */
package com.torravan.common.model.network;

import android.database.Cursor;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNetworkRequest extends JsonObj {

    public String networkId;
    public String networkGroupId;

    public HomeNetworkRequest() {}

    public HomeNetworkRequest(JSONObject jsonObject) {
        super(jsonObject);
    }

    public HomeNetworkRequest(Cursor cursor) {
        super(cursor);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt skips null values, so an unset id is left out of the body rather than sent as
            // null.
            json.putOpt("networkId", networkId);
            json.putOpt("networkGroupId", networkGroupId);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at HomeNetworkRequest toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
