/*
 * Service category with a name, a description, a price range and a list of services, read from
 * JSON and written back by toJson under the same keys. AService parses each service, and
 * APriceRange parses the price range.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACategory extends JsonObj {
    public String name;
    public String serviceDescription;
    public APriceRange priceRange;
    public ArrayList<AService> services;

    public ACategory() {
    }

    public ACategory(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty) {
            return;
        }

        name = AJSONObject.optString(jsonObject, "name");
        // The JSON key is "description", and toJson writes the field back under that same key.
        serviceDescription = AJSONObject.optString(jsonObject, "description");
        priceRange = new APriceRange(AJSONObject.optJSONObject(jsonObject, "priceRange"));
        JSONArray array = AJSONObject.optJSONArray(jsonObject, "services");
        // services is an empty list, never null, when the array key is absent after a non-empty
        // parse.
        services = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                services.add(new AService(array.optJSONObject(i)));
        }
    }

    public ACategory(Cursor cursor) {
        super(cursor);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("name", name);
            json.putOpt("description", serviceDescription);
            // putOpt drops the key when priceRange is null.
            json.putOpt("priceRange", priceRange != null ? priceRange.toJson() : null);
            if (services != null) {
                JSONArray array = new JSONArray();
                for (AService service : services)
                    array.put(service != null ? service.toJson() : null);
                json.putOpt("services", array);
            }

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AJobResponse toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
