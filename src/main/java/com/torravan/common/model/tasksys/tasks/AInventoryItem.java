/*
 * Parses one inventory item from JSON. Text fields default to empty strings, the "dimensions" and
 * "weight" objects become ADimension and AWeight, and each entry of the "properties" array becomes
 * an AItemProperty.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AInventoryItem extends JsonObj {
	public String name;
	public String referenceId;
	public String description;
	public String title;
	public String imageUrl;
	public String quickReferenceId;
	public ADimension dimension;
	public AWeight weight;
	public ArrayList<AItemProperty> properties;

	public AInventoryItem(JSONObject map) {
		super(map);
		if (!isEmpty) {
			this.description = AJSONObject.optString(map, "description", "");
			this.imageUrl = AJSONObject.optString(map, "imageUrl", "");
			this.name = AJSONObject.optString(map, "name", "");
			this.title = AJSONObject.optString(map, "title", "");
			this.referenceId = AJSONObject.optString(map, "referenceId", "");
			this.quickReferenceId = AJSONObject.optString(map, "quickReferenceId", "");
			this.dimension = new ADimension(AJSONObject.optJSONObject(map, "dimensions"));
			this.weight = new AWeight(AJSONObject.optJSONObject(map, "weight"));
			JSONArray propArr = AJSONObject.optJSONArray(map, "properties");
			// The list is created even when the array is absent, so properties is non-null
			// whenever isEmpty is false.
			this.properties = new ArrayList<>();
			if (propArr != null) {
				for (int i = 0; i < propArr.length(); i++) {
					// optJSONObject gives null for an entry that is not an object, but it is still
					// wrapped and added, so the list length matches the array length.
					this.properties.add(new AItemProperty(propArr.optJSONObject(i)));
				}
			}
		}
	}
}
