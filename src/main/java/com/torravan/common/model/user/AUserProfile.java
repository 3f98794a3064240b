/*
 * Models a user profile parsed from JSON: four string lists, two image URL strings, required-field
 * data and a verified flag. Each list is filled from a JSON array of the same name and stays empty
 * when that array is missing, and hasWarnings is derived from the warning list. Verification
 * compares the required property types against the propertyType of each entry in "properties".
 * toJson writes only the lists, as indented JSON text, and the two URLs; the Bitmap fields are not
 * filled by the code here.
 */
package com.torravan.common.model.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.user.profile.AProfileRequiredFields;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AUserProfile extends JsonObj {

    public boolean verified;
    public boolean hasWarnings;

    public ArrayList<String> warningMessages;
    public ArrayList<String> vehicles;
    public ArrayList<String> availableShifts;
    public ArrayList<String> preferredAreas;

    public String icImageURLString;
    public String profileImageURLString;

    public Bitmap icImage;
    public Bitmap profileImage;

    public AProfileRequiredFields requiredFields;


    public AUserProfile(Context context, JSONObject dictionary) {
        super(dictionary);

        if (!this.isEmpty) {
            this.warningMessages = new ArrayList<>();
            JSONArray arrayJSONArray = AJSONObject.optJSONArray(dictionary, "warningMessages");
            if (arrayJSONArray != null) {
                for (int counter = 0; counter < arrayJSONArray.length(); counter++) {
                    this.warningMessages.add(arrayJSONArray.optString(counter));
                }
            }

            this.vehicles = new ArrayList<>();
            arrayJSONArray = AJSONObject.optJSONArray(dictionary, "vehicles");
            if (arrayJSONArray != null) {
                for (int counter = 0; counter < arrayJSONArray.length(); counter++) {
                    this.vehicles.add(arrayJSONArray.optString(counter));
                }
            }

            this.availableShifts = new ArrayList<>();
            arrayJSONArray = AJSONObject.optJSONArray(dictionary, "availableShifts");
            if (arrayJSONArray != null) {
                for (int counter = 0; counter < arrayJSONArray.length(); counter++) {
                    this.availableShifts.add(arrayJSONArray.optString(counter));
                }
            }

            this.preferredAreas = new ArrayList<>();
            arrayJSONArray = AJSONObject.optJSONArray(dictionary, "preferredAreas");
            if (arrayJSONArray != null) {
                for (int counter = 0; counter < arrayJSONArray.length(); counter++) {
                    this.preferredAreas.add(arrayJSONArray.optString(counter));
                }
            }

            this.profileImageURLString = AJSONObject.optString(dictionary, "profileImage");
            this.icImageURLString = AJSONObject.optString(dictionary, "icImageURLString");
            // Receives the whole profile object rather than a sub-object, together with the
            // Context.
            this.requiredFields = new AProfileRequiredFields(context, dictionary);
            // True only when at least one warning string was read; an empty or missing array gives
            // false.
            this.hasWarnings = this.warningMessages.size() > 0;

            this.verified = isProfileVerified(dictionary);
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        this.verified = false;
        // These fallback values leave every list and URL non-null and empty, with verified false.
        this.icImageURLString = new String();
        this.profileImageURLString = new String();
        this.warningMessages = new ArrayList<>();
        this.vehicles = new ArrayList<>();
        this.availableShifts = new ArrayList<>();
        this.preferredAreas = new ArrayList<>();
        this.requiredFields = new AProfileRequiredFields(null, null);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            // Each list is stored as a string holding the array printed with an indent of 3, not
            // as a nested JSON array, so a reader must parse that string again to get the list
            // back.
            jsonObject.putOpt("warningMessages", new JSONArray(this.warningMessages).toString(3));
            jsonObject.putOpt("vehicles", new JSONArray(this.vehicles).toString(3));
            jsonObject.putOpt("availableShifts", new JSONArray(this.availableShifts).toString(3));
            jsonObject.putOpt("preferredAreas", new JSONArray(this.preferredAreas).toString(3));
            jsonObject.putOpt("icImageURLString", this.icImageURLString);
            // The URL goes back under "profileImage", the key the constructor read it from.
            jsonObject.putOpt("profileImage", this.profileImageURLString);
        } catch (JSONException exception) {
            Log.d("ash_json", exception.getMessage() + " at AUserProfile toJson Module!!");
            exception.printStackTrace();
        }

        return jsonObject;
    }

    private boolean isProfileVerified(JSONObject dictionary) {

        // Starts true, so an empty required list counts as verified.
        boolean status = true;

        ArrayList<String> requiredProperties = Utils.convertJSONToList(AJSONObject.optJSONArray(dictionary, "requiredProperties"));
        ArrayList<String> existingProperties = new ArrayList<>();
        JSONArray propertiesJSON = AJSONObject.optJSONArray(dictionary, "properties");
        if (propertiesJSON != null) {
            for (int counter = 0; counter < propertiesJSON.length(); counter++) {
                JSONObject propertyJSON = propertiesJSON.optJSONObject(counter);
                // A property without a type contributes an empty string, which matches no
                // non-empty required type.
                existingProperties.add(AJSONObject.optString(propertyJSON, "propertyType", ""));
            }
        }

        // Verified only when every required property type is present
        for (String requiredProperty : requiredProperties) {
            // Example: required types ["ID", "LICENSE"] with properties typed ["ID"] stops at
            // LICENSE and returns false. Duplicates and extra properties do not change the result.
            if (!existingProperties.contains(requiredProperty)) {
                status = false;
                break;
            }
        }

        return status;
    }
}
