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
	
	/**
	 * Leaves predictions and status null.
	 */
	public AutoCompleteResponse () {
	}
	/**
	 * Each element of "predictions" becomes one APredictions, in the same order.
	 */
	public AutoCompleteResponse (JSONObject map) {
		super(map);
		if(isEmpty == false) {
			this.status =   AJSONObject.optString(map, "status");
			JSONArray notificationsArr = AJSONObject.optJSONArray(map, "predictions");
			this.predictions	= new ArrayList<APredictions>();
			for(int i = 0; i < notificationsArr.length(); i++) this.predictions.add(new APredictions(notificationsArr.optJSONObject(i)));
		}
	}
	/**
	 * This constructor sets none of this class's own fields.
	 */
	public AutoCompleteResponse (Cursor c) {
		super(c);
	}
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {

			json.putOpt("status", this.status);
			// The list is passed to putOpt as it is, with no toJson call on its elements.
			json.putOpt("predictions", this.predictions);
			
		} catch (JSONException e) {
			Log.d("ash_json", e.getMessage() + " at AutoCompleteResponse toJson Module!!");
			e.printStackTrace();
		}    		
		return json;
	}
}
