/*
 * Holds a key/value pair built either directly, which marks it non-empty, or from JSON. A null or
 * empty map marks it empty and leaves both fields null.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class ATSOption extends JsonObj{
	public String key;
	public String value;

	public ATSOption(String key, String value)
	{
		this.key = key;
		this.value = value;
		isEmpty = false;
	}

	public ATSOption(JSONObject map) {
		isEmpty = map == null || map.length() == 0;
		if(!isEmpty){
			this.key = AJSONObject.optString(map, "key", "");
			this.value = AJSONObject.optString(map, "value", "");
		}
	}
}
