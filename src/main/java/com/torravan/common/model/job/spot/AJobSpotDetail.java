/*
 * Job spot with contact and location details: it parses contact ids and names, a contact property,
 * a place and a list of extra contact properties from JSON, and writes the same keys back in
 * toJson. The place subtype is chosen by APlace.createJobPlace. The getters from the
 * shared-resources interface return these fields, so callers can read them without knowing the
 * concrete spot kind.
 */
package com.torravan.common.model.job.spot;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.AContactProperty;
import com.torravan.common.model.ACountryIndicator;
import com.torravan.common.model.job.place.APlace;
import com.torravan.common.model.job.place.APlaceDetail;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJobSpotDetail extends AJobSpot {
    public ACountryIndicator countryIndicator;
    public AContactProperty contactProperty;
    public String companyName;
    public String contactName;
    public String contactId;
    public boolean isExistingContact;
    public APlace place;
    public ArrayList<AContactProperty> additionalProperties;

    public AJobSpotDetail() {
    }

    public AJobSpotDetail(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty)
            return;

        // Missing string keys default to empty strings rather than null.
        contactId = AJSONObject.optString(jsonObject, "contactId", "");
        contactName = AJSONObject.optString(jsonObject, "contactName", "");
        companyName = AJSONObject.optString(jsonObject, "companyName", "");
        // The nested contact property and place are built even when their keys are absent, from
        // whatever optJSONObject returns.
        contactProperty = new AContactProperty(AJSONObject.optJSONObject(jsonObject, "contactProperty"));
        place = APlace.createJobPlace(AJSONObject.optJSONObject(jsonObject, "place"));
        JSONArray array = AJSONObject.optJSONArray(jsonObject, "additionalProperties");
        additionalProperties = new ArrayList<>();
        // A missing array leaves an empty list, never null, after a non-empty parse.
        if (array != null)
            for (int i = 0; i < array.length(); i++)
                additionalProperties.add(new AContactProperty(array.optJSONObject(i)));
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        // Gives toJson the non-null contactProperty and place it dereferences; a detail place is
        // the default.
        contactProperty = new AContactProperty();
        place = new APlaceDetail();
        additionalProperties = new ArrayList<>();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("contactId", contactId);
            json.putOpt("contactName", contactName);
            json.putOpt("companyName", companyName);
            // contactProperty and place must be non-null here; the non-empty JSON constructor or
            // defaultInitialization sets both.
            json.putOpt("contactProperty", contactProperty.toJson());

            if (additionalProperties != null) {
                json.putOpt("additionalProperties", toJsonArray(additionalProperties));
            }
            json.putOpt("place", place.toJson());
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AJobSpot toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    public void setAdditionalProperties(ArrayList<AContactProperty> additionalProperties) {
        // Stores the given list itself, so later changes made by the caller show up in toJson.
        this.additionalProperties = additionalProperties;
    }

    @Override
    public void iJobSpotVisit(iJobSpotVisitor jobSpotVisitor) {
        jobSpotVisitor.visit(this);
    }

    @Override
    public String getContactName() {
        return contactName;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public APlace getPlace() {
        return place;
    }

    @Override
    public AContactProperty getContactProperty() {
        return contactProperty;
    }
}
