/*
 * Turns the "collection" array of an availability response into one ASelectionDay per element.
 * availabilityArray is null when the input is flagged empty, and empty when the array is missing.
 */
package com.torravan.common.model.servicematrix;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APackageAvailabilityResponse extends JsonObj {
    public ArrayList<ASelectionDay> availabilityArray;

    public APackageAvailabilityResponse(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty) {
            return;
        }

        JSONArray availArr = AJSONObject.optJSONArray(jsonObject, "collection");
        availabilityArray = new ArrayList<>();
        if (availArr != null) {
            for (int i = 0; i < availArr.length(); i++) {
                // Days keep the order of the array.
                availabilityArray.add(new ASelectionDay(availArr.optJSONObject(i)));
            }
        }
    }
}
