package com.torravan.common.model.job.packagetemplates;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONObject;

/**
 * APackageRequest is data model for package request object.
 */
public class APackageRequest extends JsonObj {

    /**
     * packageTemplateId is a string of the id of package template.
     */
    public String packageTemplateId;

    /**
     * items is a long of the number of item in the package.
     */
    public long items;

    /**
     * weight is a double of the whole package weight.
     */
    public double weight;

    /**
     * packageTemplate is the APackageTemplate this request is based on.
     */
    public APackageTemplate packageTemplate;

    /**
     * APackageRequest Constructor with parameters.
     * @param packageTemplate of APackageTemplate.
     */
    public APackageRequest(APackageTemplate packageTemplate) {
        // Keeps packageTemplateId in step with the template. packageTemplate must not be null.
        this.packageTemplate = packageTemplate;
        this.packageTemplateId = packageTemplate.templateId;
    }

    /**
     *     Default APackageRequest Constructor.
     */
    public APackageRequest() {}

    /**
     * packageTemplate is not set here; only the id is parsed. A missing weight or items count
     * becomes 0.
     */
    public APackageRequest(JSONObject json) {
        super(json);
        if (json != null) {
            this.packageTemplateId = AJSONObject.optString(json, "packageTemplateId");
            this.weight = AJSONObject.optDouble(json, "weight", 0.0);
            this.items = AJSONObject.optLong(json, "items", 0L);
        }
    }

    public APackageRequest(Cursor cursor) {
        super(cursor);
    }

    @Override
    public JSONObject toJson() {
        // Builds a fresh object instead of starting from super.toJson(), so only these three keys
        // are written and the template itself is not serialised.
        JSONObject ret = new JSONObject();
        try {
            ret.put("packageTemplateId", this.packageTemplateId);
            ret.put("weight", this.weight);
            ret.put("items", this.items);

        } catch (Exception e) {
            Log.d("ash_json", e.getMessage() + " at APackageRequest toJson Module!!");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Updates the id together with the template, as the constructor does. packageTemplate must not
     * be null.
     */
    public void setPackageTemplate(APackageTemplate packageTemplate) {
        this.packageTemplate = packageTemplate;
        this.packageTemplateId = packageTemplate.templateId;
    }
}
