/*
 * Abstract base for job spots: it reads and writes a "type" string on top of the shared JSON
 * fields, picks the concrete subclass when parsing, and dispatches to a visitor. The static
 * factory maps "type" through AJobSpotType to a subclass constructor. The shared-resource getters
 * here return empty or null values, and subclasses that carry contact details override them.
 */
package com.torravan.common.model.job.spot;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.AContactProperty;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.place.APlace;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AJobSpot extends JsonObj implements iJobSpotSharedResources {
    public String type;

    public AJobSpot() {
    }

    public AJobSpot(JSONObject jsonObject) {
        super(jsonObject);
        // The base constructor sets isEmpty; when it is set, type stays null.
        if (isEmpty)
            return;

        type = AJSONObject.optString(jsonObject, "type");
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("type", type);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AJobSpot toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    /*
    Factory method
     */
    public static AJobSpot createJobSpot(JSONObject jsonObject) {
        // DETAIL is the fallback for a missing, null or unrecognized type. valueOf is
        // case-sensitive, so "BASIC" yields AJobSpotBasic, while "basic" throws
        // IllegalArgumentException, is logged, and leaves DETAIL in place.
        AJobSpotType jobSpotType = AJobSpotType.DETAIL;
        try {
            jobSpotType = AJobSpotType.valueOf(AJSONObject.optString(jsonObject, "type", AJobSpotType.DETAIL.toString()));
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At createJobSpot(...) of AJobSpot");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At createJobSpot(...) of AJobSpot");
        }
        return jobSpotType.getInstance(jsonObject);
    }

    /**
     * Each subclass calls the visit overload for its own class, so a visitor can branch on the
     * concrete kind without instanceof checks.
     */
    public abstract void iJobSpotVisit(iJobSpotVisitor jobSpotVisitor);

    /**
     * The four getters below give empty strings or null for spots without contact data;
     * AJobSpotDetail overrides them.
     */
    @Override
    public String getContactName() {
        return "";
    }

    @Override
    public String getCompanyName() {
        return "";
    }

    @Override
    public APlace getPlace() {
        return null;
    }

    @Override
    public AContactProperty getContactProperty() {
        return null;
    }
}
