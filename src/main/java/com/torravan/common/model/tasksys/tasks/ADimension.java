/*
 * Holds a box size of width, height and length parsed from JSON, plus a unit text mapped from an
 * integer code, and writes them back out through toJson. The constructor turns the code into text
 * with getUnitStr, and toJson turns it back with getUnitCode. Codes 1 and 2 survive that trip,
 * while any other code becomes "n/a" and then 0.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ADimension extends JsonObj {
	public double width;
	public double height;
	public double length;
	public String unit;
    private String formattedDimension;

	public ADimension(JSONObject map) {
		super(map);
		if(!isEmpty){
            this.unit = getUnitStr(AJSONObject.optInt(map, "unit"));
			this.width = AJSONObject.optDouble(map, "width");
			this.height = AJSONObject.optDouble(map, "height");
			this.length = AJSONObject.optDouble(map, "length");
		}
	}

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Written as text under "units", and as its code under "unit", which the constructor
            // reads, so this output round-trips through the constructor.
            json.putOpt("units", this.unit);
            json.putOpt("unit", getUnitCode(this.unit));
			json.putOpt("width", this.width);
			json.putOpt("height", this.height);
			json.putOpt("length", this.length);
        } catch (JSONException e) {
			Log.d("ash_json", e.getMessage() + " at ADimension toJson Module!!");
			e.printStackTrace();
        }
        return json;
    }
    /**
     * Casts toward zero, so 12.9 gives 12 and -3.7 gives -3.
     */
    public int widthIntFormat(){
		return (int) this.width;
	}
    private int getUnitCode(String unitStr)
    {
        if ("cm".equals(unitStr)) return 1;
        if ("inch".equals(unitStr)) return 2;
        return 0;
    }
    private String getUnitStr(int unit)
    {
        // Any code other than 1 or 2, including 0, falls through the switch and keeps "n/a".
        String unitStr = "n/a";
        switch(unit){
            case 1:
                unitStr = "cm";
                break;
            case 2:
                unitStr = "inch";
                break;

        }
        return unitStr;
    }
	public int heightIntFormat(){
		return (int) this.height;
	}
	public int lengthIntFormat() {
		return (int) this.length;
	}
	/**
	 * Built on the first call and cached, so field changes made afterwards are not reflected.
	 * Example: width 12.9, height 5, length 30.2 in cm gives "12W x 5H x 30L (cm)".
	 */
	public String getFormattedDimension(){
		if(formattedDimension == null){
            formattedDimension = widthIntFormat() + "W x " + heightIntFormat() + "H x " + lengthIntFormat() + "L (" + this.unit + ")";
		}
		return formattedDimension;
	}

}
