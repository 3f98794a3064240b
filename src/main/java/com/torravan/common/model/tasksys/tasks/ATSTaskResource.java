/*
 * Reads a resource's id, name, phone number and image URL from JSON, defaulting each to an empty
 * string when its key is absent; when isEmpty is set the fields stay null.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class ATSTaskResource extends JsonObj {
	public String id;
	public String name;
	public String phoneNumber;
	public String resourceImageURL;

	public ATSTaskResource(JSONObject map) {
		super(map);
		if (!isEmpty) {
			this.id = AJSONObject.optString(map, "id", "");
			this.name = AJSONObject.optString(map, "name", "");
			this.phoneNumber = AJSONObject.optString(map, "phoneNumber", "");
			this.resourceImageURL = AJSONObject.optString(map, "resourceImageURL", "");
		}
	}
}
