package com.torravan.common.model.job.packagetemplates;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.ADimension;
import com.torravan.common.model.job.AImage;
import com.torravan.common.model.job.AWeight;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use to parse package template.
 */

public class APackageTemplate extends JsonObj {

    public enum APackageTemplateType {
        Group,
        User,
        Network
    }

    /**
     * Method name: templateTypeFromString
     *
     * Description: check type of package type.
     *
     * @return the corresponding APackageTemplateType, or null if the type is unknown.
     */
    public APackageTemplateType templateTypeFromString(String type) {
        APackageTemplateType ret = null;

        if (type.equalsIgnoreCase(APackageTemplateType.Group.toString())) {
            ret = APackageTemplateType.Group;
        } else if (type.equalsIgnoreCase(APackageTemplateType.User.toString())) {
            ret = APackageTemplateType.User;
        }
        else if (type.equalsIgnoreCase(APackageTemplateType.Network.toString())) {
            ret = APackageTemplateType.Network;
        }

        return ret;
    }

    /**
     * templateId of the package template.
     */
    public String templateId;

    /**
     * name of the package template.
     */
    public String name;

    /**
     * templateImage of the package template.
     */
    public AImage templateImage;

    /**
     * weight of the package template.
     */
    public AWeight weight;

    /**
     * maxWeight of the package template.
     */
    public AWeight maxWeight;

    /**
     * dimension of the package template.
     */
    public ADimension dimension;

    public APackageTemplateType templateType;

    public APackageTemplate(){}

    public APackageTemplate(JSONObject json) {
        super(json);
        // Fields are parsed only when the base class has not marked the object empty.
        if (!this.isEmpty) {
            this.templateId = AJSONObject.optString(json, "id");
            this.name = AJSONObject.optString(json, "name");
            // The nested models are always constructed, even when their key is absent, so these
            // fields are non-null after parsing.
            this.templateImage = new AImage(AJSONObject.optJSONObject(json, "icon"));
            this.weight = new AWeight(AJSONObject.optJSONObject(json, "weight"));
            this.maxWeight = new AWeight(AJSONObject.optJSONObject(json, "maxWeight"));
            this.dimension = new ADimension(AJSONObject.optJSONObject(json, "dimensions"));
            // A type that matches no enum value leaves templateType null.
            this.templateType = templateTypeFromString(AJSONObject.optString(json, "type", ""));
        }
    }

    @Override
    public JSONObject toJson() {
        // Every nested field is dereferenced below, so all must be non-null.
        // Objects from the no-argument or Cursor constructors leave them null.
        JSONObject ret = super.toJson();
        try {
            ret.putOpt("id", this.templateId);
            ret.putOpt("name", this.name);
            ret.putOpt("icon", this.templateImage.toJson());
            ret.putOpt("weight", this.weight.toJson());
            ret.putOpt("maxWeight", this.maxWeight.toJson());
            ret.putOpt("dimensions", this.dimension.toJson());
            // Writes the enum name, which templateTypeFromString reads back regardless of case.
            ret.putOpt("type", this.templateType != null ? this.templateType.toString() : null);

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at APackageTemplate toJson Module!!");
            e.printStackTrace();
        }
        return ret;
    }

    public APackageTemplate(Cursor cursor) {
        super(cursor);
    }

}
