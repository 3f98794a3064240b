/*
 * Holds a parcel's width, height and length together with their unit, reads and writes them as
 * JSON, and offers truncated integer forms of each size.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ADimension extends JsonObj {
    /* Double */
    public double width;
    public double height;
    public double length;

    public ADimensionUnits units;

    public ADimension(JSONObject jsonData){
        super(jsonData);

        if (!this.isEmpty) {
            // The unit string must match an enum constant name exactly, "Centimetre" or "Inch";
            // any other value leaves units null.
            this.units = ADimensionUnits.getType(AJSONObject.optString(jsonData,"units"));
            this.width = AJSONObject.optDouble(jsonData,"width");
            this.height = AJSONObject.optDouble(jsonData,"height");
            this.length = AJSONObject.optDouble(jsonData,"length");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();

        try {
            // units.toString() gives the constant name, which is what getType parses back, and it
            // requires units to be non-null.
            selfObject.putOpt("units", this.units.toString());
            selfObject.putOpt("width", this.width);
            selfObject.putOpt("height", this.height);
            selfObject.putOpt("length", this.length);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ADimension toJson Module!!");
            e.printStackTrace();
        }
        return selfObject;
    }

    public enum ADimensionUnits{
        Centimetre,
        Inch;

        /**
         * valueOf is case-sensitive, so "inch" fails. Both a null string and an unknown one are
         * logged and give null instead of propagating an exception.
         */
        public static ADimensionUnits getType(String str) {
            ADimensionUnits unitType = null;
            try {
                unitType = ADimensionUnits.valueOf(str);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getType(...) of ADimensionUnits");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getType(...) of ADimensionUnits");
            }
            return unitType;
        }
    }

    /**
     * The cast drops the fraction toward zero, so 12.9 becomes 12.
     */
    public int widthIntFormat() {
        return (int) this.width;
    }
    public int heightIntFormat() {
        return (int) this.height;
    }
    public int lengthIntFormat() {
        return (int) this.length;
    }
}
