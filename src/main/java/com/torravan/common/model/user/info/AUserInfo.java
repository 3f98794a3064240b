package com.torravan.common.model.user.info;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.APhone;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shared by every user info type. The shared getters give "" and null here; only
 * subclasses that hold a name or phone override them.
 */
public abstract class AUserInfo extends JsonObj implements iUserInfoSharedResources {

    /**
     * Constant names are the wire values of "type".
     */
    private enum AUserInfoType {
        BASIC, DETAIL
    }

    public String userId;
    public String profileImage;
    public String profileThumbnail;

    public AUserInfo() {
    }

    /**
     * The id is read from "userId", or from "id" when that key is missing.
     */
    public AUserInfo(JSONObject map) {
        super(map);
        if (!isEmpty) {
            userId = AJSONObject.optString(map, "userId", AJSONObject.optString(map, "id", ""));
            profileImage = AJSONObject.optString(map, "profileImage", "");
            profileThumbnail = AJSONObject.optString(map, "profileThumbnail", "");
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        userId = "";
        profileImage = "";
        profileThumbnail = "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("userId", userId);
            json.putOpt("profileImage", profileImage);
            json.putOpt("profileThumbnail", profileThumbnail);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AUserInfo toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    /*
    Factory method
     */
    public static AUserInfo createUserInfo(JSONObject jsonObject) {
        // DETAIL is the fallback for a missing, null or unrecognised type, so the result is never
        // null.
        AUserInfoType userInfoType = AUserInfoType.DETAIL;
        try {
            userInfoType = AUserInfoType.valueOf(AJSONObject.optString(jsonObject, "type", AUserInfoType.DETAIL.toString()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At createUserInfo(...) of AUserInfo");
        }
        return (userInfoType == AUserInfoType.BASIC) ? new AUserInfoBasic(jsonObject) : new AUserInfoDetail(jsonObject);
    }

    public abstract void iUserInfoVisit(iUserInfoVisitor visitor);

    @Override
    public String getCompleteName() {
        return "";
    }

    @Override
    public APhone getPhone() {
        return null;
    }
}
