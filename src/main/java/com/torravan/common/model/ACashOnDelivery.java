/*
 * Holds cash-on-delivery settings, an enabled flag and a currency, and converts them to and from
 * JSON on top of JsonObj. COD and codMoney are not read or written by either conversion.
 */
package com.torravan.common.model;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.job.ACurrency;
import com.torravan.common.model.job.AMoney;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ACashOnDelivery extends JsonObj {
	
	public boolean	enabled;
	public ACurrency currency;
	public boolean	COD;
	public AMoney	codMoney;
	
	public ACashOnDelivery () {
		super();
	}
	
	public ACashOnDelivery (boolean enabled, ACurrency currency) {
		super();
		this.enabled = enabled;
		this.currency = currency;
	}
	
	public ACashOnDelivery (JSONObject map) {
		super(map);
		// Fields are read only when the base constructor did not mark the map empty. currency is
		// built from whatever the "currency" entry yields, even when it is absent.
		if (isEmpty == false) {
			this.enabled = map.optBoolean("enabled");
			this.currency = new ACurrency(AJSONObject.optJSONObject(map, "currency"));			
		}
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.putOpt("enabled", this.enabled);
			// enabled is always written, and currency only when it is set.
			if (this.currency != null) json.putOpt("currency", this.currency.toJson());
		} catch (JSONException e) {
			Log.d("ash_json", e.getMessage() + " at ACashOnDelivery toJson Module!!");
			e.printStackTrace();
		}
		return json;
	}
}
