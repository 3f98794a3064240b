/*
 * Parses an autocomplete reply into a status string and a list of APredictions. toJson writes both
 * back under the same "status" and "predictions" keys, so the output matches the parsed input
 * shape.
 */
package com.torravan.common.model;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.autocompleter.APredictions;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompleteResponse extends JsonObj {
	
	
	public ArrayList<APredictions> predictions;
	public String status;
	
	public AutoCompleteResponse () {
	}
	public AutoCompleteResponse (JSONObject map) {
		super(map);
		// Fields are read only when the base constructor did not mark the map empty. Each array
		// element becomes one APredictions, in order.
		if(isEmpty == false) {
			this.status =   AJSONObject.optString(map, "status");
			JSONArray predictionsArr = AJSONObject.optJSONArray(map, "predictions");
			this.predictions	= new ArrayList<APredictions>();
			for(int i = 0; i < predictionsArr.length(); i++) this.predictions.add(new APredictions(predictionsArr.optJSONObject(i)));
		}
	}
	public AutoCompleteResponse (Cursor c) {
		super(c);
	}
	@Override
	public JSONObject toJson() {
		// When predictions is null the key is left out, and putOpt also skips a null status.
		JSONObject json = super.toJson();
		try {

			json.putOpt("status", this.status);
			// Each element of the list is written through its own toJson.
			if (this.predictions != null) {
				JSONArray predictionsArr = new JSONArray();
				for (APredictions p : this.predictions) predictionsArr.put(p.toJson());
				json.putOpt("predictions", predictionsArr);
			}
			
		} catch (JSONException e) {
			Log.d("ash_json", e.getMessage() + " at AutoCompleteResponse toJson Module!!");
			e.printStackTrace();
		}    		
		return json;
	}
}
