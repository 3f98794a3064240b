/*
 * Network record parsed from JSON or a database cursor, holding names, contact details, flags and
 * icons. The home flag decides whether the raw JSON is kept as metaData. Through setIsHome, the
 * same flag also sets the priority value.
 */
package com.torravan.common.model.network;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.AImage;

import org.json.JSONObject;

public class ANetwork extends JsonObj {
    public String networkId;
    public String networkName;
    public String customName;
    public String networkContactPhone;
    public String networkContactEmail;
    public String countryCode;
    public boolean allowUnresolvedAddress;
    public boolean taskSysIntegrationEnable;
    public boolean isHome;
    public int priority;
    public AImage icon;
    public AImage customIcon;
    public JSONObject metaData;

    public ANetwork(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty)
            return;

        networkId = AJSONObject.optString(jsonObject, "networkId", "");
        networkName = AJSONObject.optString(jsonObject, "networkName");
        customName = AJSONObject.optString(jsonObject, "customName");
        networkContactPhone = AJSONObject.optString(jsonObject, "networkContactPhone");
        networkContactEmail = AJSONObject.optString(jsonObject, "networkContactEmail");
        countryCode = AJSONObject.optString(jsonObject, "countryCode");
        allowUnresolvedAddress = jsonObject.optBoolean("allowUnresolvedAddress", false);
        // The JSON key is isTaskSystemIntegrationEnable; a missing key reads as false.
        taskSysIntegrationEnable = jsonObject.optBoolean("isTaskSystemIntegrationEnable");
        isHome = jsonObject.optBoolean("isHome", false);
        // Only a home network keeps the whole input object, so metaData stays null for the rest.
        if (isHome) {
            metaData = jsonObject;
        }
        icon = new AImage(AJSONObject.optJSONObject(jsonObject, "icon"));
        customIcon = new AImage(AJSONObject.optJSONObject(jsonObject, "customIcon"));
    }

    public ANetwork(Cursor cursor) {
        super(cursor);
    }

    /**
     * priority is not read from JSON, so it stays 0 until this runs; for example, setIsHome(true)
     * gives 2 and setIsHome(false) gives 1.
     */
    public void setIsHome(boolean isHome) {
        this.isHome = isHome;
        if (isHome) {
            priority = 2;
        } else {
            priority = 1;
        }
    }
}
