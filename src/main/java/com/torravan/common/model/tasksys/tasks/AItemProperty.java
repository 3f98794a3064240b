/*
 * Reads a name, value and integer priority from one JSON object when isEmpty is false; otherwise
 * the fields keep their Java defaults of null, null and 0.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class AItemProperty extends JsonObj{
	public String name;
	public String value;
	public int priority;

	public AItemProperty(JSONObject map) {
		super(map);
		if (!isEmpty) {
			this.name = AJSONObject.optString(map, "name");
			this.value = AJSONObject.optString(map, "value");
			this.priority = AJSONObject.optInt(map, "priority");
		}
	}
}
