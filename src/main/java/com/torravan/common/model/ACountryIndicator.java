/*
 * A country entry with a code and a name. It is read from and written to JSON under the keys
 * "code" and "name", so a written object can be read back by the JSON constructor.
 */
package com.torravan.common.model;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.job.AImage;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ACountryIndicator extends JsonObj  {
	
	public String countryCode;
	public String name;
	
	public ACountryIndicator (String countryCode, String name, AImage countryIcon) {
		super();
		this.countryCode = countryCode;
		this.name = name;
	}
	
	public ACountryIndicator (String countryCode, String name) {
		super();
		this.countryCode = countryCode;
		this.name = name;
	}
	
	public ACountryIndicator (JSONObject map) {
		super(map);
		// Fields are read only when the base constructor did not mark the map empty.
		if(isEmpty == false){
			this.countryCode = AJSONObject.optString(map, "code");
			this.name = AJSONObject.optString(map, "name");
		}		
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			// putOpt leaves out a null code or name, so such a field reads back through
			// optString's default.
			json.putOpt("code", this.countryCode);
			json.putOpt("name", this.name);
		} catch (JSONException e) {
			Log.d("ash_json", e.getMessage() + " at ACountryIndicator toJson Module!!");
			e.printStackTrace();
		}
		return json;
	}
}
