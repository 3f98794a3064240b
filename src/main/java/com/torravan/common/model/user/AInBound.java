/*
 * Represents an inbound record read from JSON: its id, name, contact name, phone number and a
 * nested distribution center. The fields and the nested center are built only from a non-empty
 * object, and toJson writes them back under the same keys.
 */
package com.torravan.common.model.user;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AInBound extends JsonObj {

    public String inboundId;
    public String name;
    public String contactName;
    public String phoneNumber;
    public ADistributionCenter distributionCenter;

    public AInBound(JSONObject dictionary) {
        super(dictionary);

        if (!this.isEmpty) {
            this.inboundId = AJSONObject.optString(dictionary, "id", "");
            this.name = AJSONObject.optString(dictionary, "name", "");
            this.contactName = AJSONObject.optString(dictionary, "contactName", "");
            // ABridgeInfo.getContactNumber returns this phone number as the bridge's contact.
            this.phoneNumber = AJSONObject.optString(dictionary, "phoneNumber", "");
            // Set whenever this inbound's input is non-empty; ABridgeInfo.getAccessibleID reads
            // its dcId after checking that the inbound is not empty.
            this.distributionCenter = new ADistributionCenter(AJSONObject.optJSONObject(dictionary, "distributionCenter"));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.putOpt("id", this.inboundId);
            jsonObject.putOpt("name", this.name);
            jsonObject.putOpt("contactName", this.contactName);
            jsonObject.putOpt("phoneNumber", this.phoneNumber);
            // Omitted when distributionCenter is null. It is only set when the constructor's
            // dictionary is non-empty.
            jsonObject.putOpt("distributionCenter", this.distributionCenter != null ? this.distributionCenter.toJson() : null);
        } catch (JSONException exception) {
            Log.d("ash_json", exception.getMessage() + " at AInBound toJson Module!!");
            exception.printStackTrace();
        }

        return jsonObject;
    }
}
