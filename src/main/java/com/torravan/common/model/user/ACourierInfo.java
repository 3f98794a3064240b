/*
 * Models a courier read from JSON, with an id, name, contact number and icon image, and exposes it
 * through the assign-resource interface. Fields are parsed only from a non-empty object, and
 * toJson writes them back under the same keys. The courier id serves as both the plain and the
 * accessible id, and the icon's image value is used for both the full image and the thumbnail.
 */
package com.torravan.common.model.user;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.AImage;
import com.torravan.common.model.user.assign.IAssignResourceIdentity;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ACourierInfo extends JsonObj implements IAssignResourceInfo {

    public String courierId;
    public String name;
    public String contactNumber;
    public AImage icon;

    public ACourierInfo(JSONObject dictionary) {
        super(dictionary);

        if (!isEmpty) {
            this.courierId = AJSONObject.optString(dictionary, "courierId", "");
            this.name = AJSONObject.optString(dictionary, "name", "");
            this.contactNumber = AJSONObject.optString(dictionary, "contactNumber", "");
            this.icon = new AImage(AJSONObject.optJSONObject(dictionary, "icon"));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.putOpt("courierId", this.courierId);
            jsonObject.putOpt("name", this.name);
            jsonObject.putOpt("contactNumber", this.contactNumber);
            // The keys match those read in the constructor, so this output can be passed back to
            // the constructor.
            jsonObject.putOpt("icon", this.icon.toJson());
        } catch (JSONException exception) {
            Log.d("ash_json", exception.getMessage() + " at ACourierInfo toJson Module!!");
            exception.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String getID() {
        return this.courierId;
    }

    @Override
    public String getAccessibleID() {
        return this.courierId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getContactNumber() {
        return this.contactNumber;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return this.icon.image;
    }

    @Override
    public String getThumbnailUrl() {
        return this.icon.image;
    }

    @Override
    public int getDefaultImageResouce() {
        // Couriers have no method-specific icon, so the default image is fixed.
        return R.drawable.network_icn;
    }

    @Override
    public IAssignResourceIdentity getSortIndentity() {
        // Sorting groups couriers under Network, whereas getAccessibleIdentity reports Driver; the
        // two values are returned independently.
        return IAssignResourceIdentity.Network;
    }

    @Override
    public IAssignResourceIdentity getAccessibleIdentity() {
        return IAssignResourceIdentity.Driver;
    }
}
