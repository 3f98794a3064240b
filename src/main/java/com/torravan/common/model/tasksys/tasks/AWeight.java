/*
 * Holds a weight value parsed from JSON, with a unit text mapped from an integer code (1 is kg, 2
 * is lbs, anything else "n/a"). toJson writes it back with the text under "units" and the code
 * under "unit", the same way ADimension does, so the output round-trips through the constructor.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AWeight extends JsonObj {
	public double value;
	public String unit;
    private String formattedValue;
	public AWeight(JSONObject map) {
		super(map);
		if (!isEmpty) {
            this.unit = getUnitStr(AJSONObject.optInt(map, "unit"));
			this.value = AJSONObject.optDouble(map, "value");
		}
	}
    private String getUnitStr(int unit)
    {
        String unitStr = "n/a";
        switch(unit){
            case 1:
                unitStr = "kg";
                break;
            case 2:
                unitStr = "lbs";
                break;

        }
        return unitStr;
    }
    private int getUnitCode(String unitStr)
    {
        if ("kg".equals(unitStr)) {
            return 1;
        }
        if ("lbs".equals(unitStr)) {
            return 2;
        }
        return 0;
    }
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("units", this.unit);
            json.putOpt("unit", getUnitCode(this.unit));
            // Unlike the sizes in ADimension, the value is written as a string, e.g. 2.5 becomes
            // "2.5".
            json.putOpt("value", String.valueOf(this.value));
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AWeight toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Cached on the first call, so later field changes are not reflected. Example: 2.5 kg gives
     * "2.5 kg", and a whole value keeps its decimal, so 3 gives "3.0 kg".
     */
    public String getFormattedvalue(){
        if(formattedValue == null){
            formattedValue = this.value + " " + this.unit;
        }
        return formattedValue;
    }
}
