/*
 * Builds the sorted list of profile fields a user must complete, from JSON that lists required
 * type keys and property objects. Each property whose type is required becomes a field with its
 * data. Each required type still missing after that gets an empty field. The result is then sorted
 * by sequence.
 */
package com.torravan.common.model.user.profile;

import android.content.Context;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class AProfileRequiredFields extends JsonObj{

    public ArrayList<AProfileField> requiredFields;

    public AProfileRequiredFields(Context context, JSONObject map){

        super(map);
        requiredFields = new ArrayList<>();
        if(!isEmpty) {
            ArrayList<String> requireData = Utils.convertJSONToList(AJSONObject.optJSONArray(map, "requiredProperties"));

            JSONArray propertyArr = AJSONObject.optJSONArray(map, "properties");
            if(propertyArr != null) {
                for (int i = 0; i < propertyArr.length(); i++) {
                    JSONObject property = propertyArr.optJSONObject(i);
                    String propertyType = AJSONObject.optString(property, "propertyType");
                    if (propertyType != null) {
                        AProfileField profileField = AProfileField.createField(context, propertyType, property);
                        if (profileField != null && requireData.contains(profileField.profileFieldType)) {
                            requiredFields.add(profileField);
                            // Removing the key means a later property of the same type is not
                            // added again, and the key is not recreated as an empty field below.
                            requireData.remove(profileField.profileFieldType);
                        }
                    }
                }
            }

            // Required fields without data are created empty.
            for(int i = 0 ; i < requireData.size(); i++) {

                AProfileField profileField = AProfileField.createField(context, requireData.get(i), null);
                if(profileField != null)
                    requiredFields.add(profileField);
            }

            // For example, required [ProfileImage, VehicleType] with only a VehicleType property
            // gives VehicleType with data plus an empty ProfileImage, sorted as ProfileImage then
            // VehicleType.
            Collections.sort(requiredFields, AProfileField.getSequenceIDComparator());
        }
    }

    @Override
    public JSONObject toJson(){

        return super.toJson();
    }
}
