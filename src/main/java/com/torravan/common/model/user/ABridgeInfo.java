/*
 * Models a bridge resource read from JSON: an id, a name, a transport method string and an inbound
 * record that holds a distribution center. The constructor parses these fields only when the JSON
 * is non-empty, and converts the method text to a private enum once so the default icon can be
 * picked by a switch later. Through the assign-resource interface the bridge reports its id and
 * name, its method as the description, and the inbound phone number as its contact. Its accessible
 * identity depends on whether an inbound record with content exists, while its sort identity is
 * always Bridge.
 */
package com.torravan.common.model.user;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.user.assign.IAssignResourceIdentity;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ABridgeInfo extends JsonObj implements IAssignResourceInfo {

    /**
     * Constant names must match the "method" JSON text exactly, case included, for getMethodEnum
     * to resolve them; NONE is the fallback.
     */
    private enum BridgeMehtod {
        NONE,
        AIR,
        SEA,
        TRAIN,
        ROAD,
        FIRST_MILE,
        LAST_MILE,
        DIRECT
    }

    public String bridgeId;
    public String bridgeName;
    public String method;
    public AInBound inBound;

    /**
     * Cached from method in the constructor so getDefaultImage switches on the enum instead of
     * comparing strings.
     */
    private BridgeMehtod methodEnum;

    public ABridgeInfo(JSONObject dictionary) {
        super(dictionary);

        if (!isEmpty) {
            this.bridgeId = AJSONObject.optString(dictionary, "id", "");
            this.bridgeName = AJSONObject.optString(dictionary, "name", "");
            this.method = AJSONObject.optString(dictionary, "method", "");
            this.methodEnum = getMethodEnum(method);
            this.inBound = new AInBound(AJSONObject.optJSONObject(dictionary, "inbound"));
        }

    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        this.bridgeId = "";
        this.bridgeName = "";
        this.method = "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.putOpt("id", bridgeId);
            jsonObject.putOpt("name", bridgeName);
            jsonObject.putOpt("method", method);
            // inBound is only created when the constructor's dictionary is non-empty.
            jsonObject.putOpt("inbound", inBound != null ? inBound.toJson() : null);

        } catch (JSONException exception) {
            // A failure is logged, and the partially filled object is still returned.
            Log.d("ash_json", exception.getMessage() + " at ABridgeInfo toJson Module!!");
            exception.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String getID() {
        return this.bridgeId;
    }

    @Override
    public String getName() {
        return this.bridgeName;
    }

    @Override
    public String getContactNumber() {
        return (inBound != null) ? this.inBound.phoneNumber : "";
    }

    @Override
    public String getDescription() {
        return this.method;
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getThumbnailUrl() {
        return "";
    }

    @Override
    public String getAccessibleID() {
        String identity;
        // An absent or empty inbound yields an empty string rather than null; otherwise the id
        // comes from the inbound's distribution center.
        if (this.inBound == null || this.inBound.isEmpty())
            identity = "";
        else
            identity = this.inBound.distributionCenter.dcId;

        return identity;
    }

    @Override
    public IAssignResourceIdentity getAccessibleIdentity() {
        // Returns null, not a default identity, when there is no inbound content, so callers must
        // check for null.
        IAssignResourceIdentity identity = null;
        if (this.inBound != null && !this.inBound.isEmpty())
            identity = IAssignResourceIdentity.Bridge;
        return identity;
    }

    @Override
    public int getDefaultImageResouce() {
        return getDefaultImage(this.methodEnum);
    }

    @Override
    public IAssignResourceIdentity getSortIndentity() {
        return IAssignResourceIdentity.Bridge;
    }

    /**
     * Enum.valueOf needs an exact, case-sensitive match: "SEA" gives SEA, while "sea" or an empty
     * string throws IllegalArgumentException, which is caught so the result stays NONE.
     */
    private BridgeMehtod getMethodEnum(String method) {
        BridgeMehtod methodEnum = BridgeMehtod.NONE;
        try {
            methodEnum = BridgeMehtod.valueOf(method);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        return methodEnum;
    }

    private int getDefaultImage(BridgeMehtod method) {
        // network_icn is the fallback for NONE and any constant without its own case; for example,
        // method "TRAIN" gives train.
        int res = R.drawable.network_icn;
        switch (method) {
            case AIR:
                res = R.drawable.helicopter;
                break;

            case DIRECT:
                res = R.drawable.waypoint;
                break;

            case FIRST_MILE:
                res = R.drawable.play;
                break;

            case LAST_MILE:
                res = R.drawable.stop;
                break;

            case ROAD:
                res = R.drawable.truck;
                break;

            case SEA:
                res = R.drawable.sailboat;
                break;

            case TRAIN:
                res = R.drawable.train;
                break;

            default:
                break;
        }

        return res;
    }
}
