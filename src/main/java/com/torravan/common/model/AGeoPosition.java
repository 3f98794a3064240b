/*
 * A latitude and longitude pair read from JSON. It can be turned into an Android Location, or
 * written back to JSON with both values as strings.
 */
package com.torravan.common.model;

import android.location.Location;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AGeoPosition extends JsonObj {
	public double lat;
	public double lng;
	public AGeoPosition () {
		super();
	}
	
	public AGeoPosition (JSONObject map) {
		super(map);
		if(isEmpty == false){
			// The short key wins, then the long key, then 0; for example {"latitude": 51.5} gives
			// lat 51.5.
			this.lat 		 = AJSONObject.optDouble(map, "lat"	, AJSONObject.optDouble(map, "latitude" , 0));
			this.lng 		 = AJSONObject.optDouble(map, "lng"	, AJSONObject.optDouble(map, "longitude", 0));			
		}
	}
	
	public Location cordinates(){
		// The Location gets the provider name "None" and carries only the two coordinates.
		Location loc = new Location("None");
		loc.setLatitude(this.lat); loc.setLongitude(this.lng);
		return loc;
	}
	
	public boolean isValid(){
		// Zero in either coordinate counts as unset; for example lat 0 with lng 10 is not valid.
		return (this.lat != 0 && this.lng != 0) ? true : false;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			// String.valueOf writes doubles as text; for example 51.5 becomes "51.5".
			json.putOpt("lat", String.valueOf(this.lat));
			json.putOpt("lng", String.valueOf(this.lng));
		} catch (JSONException e) {
			Log.d("ash_json", e.getMessage() + " at AGeoPosition toJson Module!!");
			e.printStackTrace();
		}
		return json;
	}
}
