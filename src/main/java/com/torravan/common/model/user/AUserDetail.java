/*
 * Builds a user detail model from a JSON object, on top of the fields AUserInfoDetail parses. For
 * a non-empty object it keeps the raw JSON text, reads flags with per-flag defaults, and builds
 * nested models for actions, profile, home network and locale. Courier accounts are collected in
 * array order. Tabs are filtered and sorted by index, or replaced with a fixed default set when
 * the array is absent. toJson writes back only a subset of these fields, and
 * getTaskActionUserDetails builds a separate small object describing the user.
 */
package com.torravan.common.model.user;

import android.content.Context;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.job.ACourierAccount;
import com.torravan.common.model.network.ANetwork;
import com.torravan.common.model.user.info.AUserInfoDetail;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AUserDetail extends AUserInfoDetail {

    public boolean isSingleCourier;
    public boolean pushRegistered;
    public boolean requiredLocation;
    public boolean checkedOut;

    public String selfContactId;
    public String tutorialVideoUrl;

    public Date updatedAt;
    public AUserActions userActions;
    public AUserLocale locale;
    public AUserProfile userProfile;

    public boolean showPublicQueue;
    public boolean showPrivateQueue;

    public ArrayList<ACourierAccount> courierAccounts;
    public ArrayList<AUserTab> userTabs;

    public ANetwork homeNetwork;

    /**
     * Raw JSON text of the constructor's input, kept until clearModelData sets it to null;
     * haveModelData reports whether it is still held.
     */
    private String modelData;

    public AUserDetail(Context context, JSONObject dictionary) {
        super(dictionary);

        if (!this.isEmpty) {
            this.modelData = dictionary.toString();

            this.isSingleCourier = dictionary.optBoolean("singleCourierDriver", false);

            showPublicQueue = dictionary.optBoolean("showPublicQueue", false);
            // Unlike the other flags, showPrivateQueue defaults to true when the key is missing.
            showPrivateQueue = dictionary.optBoolean("showPrivateQueue", true);

            this.requiredLocation = dictionary.optBoolean("requiredLocation", false);
            this.checkedOut = dictionary.optBoolean("checkedOut");
            selfContactId = AJSONObject.optString(dictionary, "selfContactId");
            this.tutorialVideoUrl = AJSONObject.optString(dictionary, "tutorialVideoUrl");
            this.updatedAt = ISO8601DateFormatter.parseToDate(AJSONObject.optString(dictionary, "updatedAt"));
            userActions = new AUserActions(AJSONObject.optJSONObject(dictionary, "userActions"));
            userProfile = new AUserProfile(context, AJSONObject.optJSONObject(dictionary, "profile"));
            pushRegistered = dictionary.optBoolean("pushRegistered");

            // Both lists must exist before the fetch helpers below append to them.
            courierAccounts = new ArrayList<>();
            userTabs = new ArrayList<>();

            this.homeNetwork = new ANetwork(AJSONObject.optJSONObject(dictionary, "homeNetwork"));

            this.locale = new AUserLocale(AJSONObject.optJSONObject(dictionary, "locale"));
            this.fetchUserAccounts(dictionary);
            this.fetchAndSortUserTabs(dictionary);
        }
    }

    public void clearModelData() {
        this.modelData = null;
    }

    public boolean haveModelData() {
        return this.modelData != null;
    }

    public String getModelData() {
        return this.modelData;
    }

    private void fetchUserAccounts(JSONObject dictionary) {
        JSONArray fetchedAccountsJSONArray = AJSONObject.optJSONArray(dictionary, "courierAccounts");
        if (fetchedAccountsJSONArray != null) {
            for (int counter = 0; counter < fetchedAccountsJSONArray.length(); counter++) {
                JSONObject accountJSONObject = fetchedAccountsJSONArray.optJSONObject(counter);
                ACourierAccount courierAccount = new ACourierAccount(accountJSONObject);
                this.courierAccounts.add(courierAccount);
            }
        }
    }

    private void fetchAndSortUserTabs(JSONObject dictionary) {
        JSONArray fetchedUserTabsJSONArray = AJSONObject.optJSONArray(dictionary, "userTabs");
        if (fetchedUserTabsJSONArray != null) {
            for (int counter = 0; counter < fetchedUserTabsJSONArray.length(); counter++) {
                JSONObject fetchedUserTabJSONObject = fetchedUserTabsJSONArray.optJSONObject(counter);
                AUserTab userTab = new AUserTab(fetchedUserTabJSONObject);
                // Tabs whose JSON entry is empty are dropped, while courier accounts are kept
                // whatever their content.
                if (!userTab.isEmpty())
                    this.userTabs.add(userTab);
            }

            // Sorts ascending by index: tabs with indices 2, 0, 1 end up ordered 0, 1, 2. Tabs
            // that had no index got a large fallback from AUserTab, so they follow tabs with small
            // explicit indices.
            Collections.sort(this.userTabs, new Comparator<AUserTab>() {
                @Override
                public int compare(AUserTab left, AUserTab right) {
                    return left.index - right.index;
                }
            });
        } else {
            // Defaults apply only when no "userTabs" array is found; an empty array leaves the
            // list empty.
            setDefaultTabs();
        }
    }

    private void setDefaultTabs() {
        // Despite the variable names, the tabs are Public at index 0, Queue at 1 and Assigned at
        // 2, added in that order.
        AUserTab assignedTab = new AUserTab("Public", "PUBLIC", 0);
        AUserTab queueTab = new AUserTab("Queue", "QUEUE", 1);
        AUserTab publicTab = new AUserTab("Assigned", "ASSIGNED", 2);

        this.userTabs.add(assignedTab);
        this.userTabs.add(queueTab);
        this.userTabs.add(publicTab);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.putOpt("singleCourierDriver", isSingleCourier);
            jsonObject.putOpt("selfContactId", this.selfContactId);
            jsonObject.putOpt("updatedAt", ISO8601DateFormatter.fromDate(this.updatedAt));
            jsonObject.putOpt("userActions", userActions != null ? userActions.toJson() : null);
            // The profile is read from "profile" but written under "courierProfile". Tabs, locale,
            // home network and the remaining flags are not written here.
            jsonObject.putOpt("courierProfile", userProfile != null ? userProfile.toJson() : null);
            jsonObject.putOpt("courierAccounts", toJsonArray(this.courierAccounts));
        } catch (JSONException exception) {
            Log.d("ash_json", exception.getMessage() + " at AUserDetail toJson Module!!");
            exception.printStackTrace();
        }

        return jsonObject;
    }

    public JSONObject getTaskActionUserDetails() {
        // Starts from a new object rather than super.toJson, so only these four keys are sent; the
        // name and phone come from inherited fields.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", this.userId);
            jsonObject.putOpt("name", getCompleteName());
            jsonObject.putOpt("phoneNumber", this.phone.international);
            jsonObject.putOpt("photoUri", this.profileImage);
        } catch (JSONException exception) {
            Log.d("ash_json", exception.getMessage() + " at AUserDetail getTaskActionUserDetails() Module!!");
            exception.printStackTrace();
        }
        return jsonObject;
    }

}
