/*
 * Holds a weight as a number plus a unit, Kg or lbs, parsed from a JSON map and written back by
 * toJson.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AWeight extends JsonObj {

    public enum APackageWeightUnits {

        Kg, lbs, ;
        /**
         * Looks up the unit by exact, case-sensitive name: "Kg" and "lbs" match, and anything
         * else, including null, is logged and gives null.
         */
        public static AWeight.APackageWeightUnits getType(String unit) {
            AWeight.APackageWeightUnits weightUnit = null;
            try {
                weightUnit = AWeight.APackageWeightUnits.valueOf(unit);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage()+" At getType(...) of APackageWeightUnits");

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(e.getMessage()+" At getType(...) of APackageWeightUnits");

            }

            return weightUnit;
        }
    }

    public double value;
    public APackageWeightUnits units;

    public AWeight(JSONObject map) {
        super(map);
        if (!isEmpty) {
            units = AWeight.APackageWeightUnits.getType(AJSONObject.optString(map, "units"));
            // When the map is flagged empty, value keeps its primitive default of 0.0.
            value = AJSONObject.optDouble(map, "value");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("units", units);
            // The number is written as a string, so 2.5 goes out as "2.5" and an unset value as
            // "0.0", while the constructor reads it back with optDouble.
            json.putOpt("value", String.valueOf(value));

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AWeight toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
