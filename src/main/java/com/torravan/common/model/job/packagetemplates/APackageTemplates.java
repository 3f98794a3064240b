/*
 * Parses the JSON object's "collection" array into a list of APackageTemplate models, one per
 * element, kept in array order.
 */
package com.torravan.common.model.job.packagetemplates;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: Use to parse the list of package templates.
 */

public class APackageTemplates extends JsonObj {

    /**
     * templates is APackageTemplate list.
     */
    public ArrayList<APackageTemplate> templates;

    public APackageTemplates() {}

    public APackageTemplates(JSONObject json) {
        super(json);
        // templates is built only when the base constructor marks the object non-empty; otherwise,
        // and after the no-argument or Cursor constructors, it stays null.
        if (!this.isEmpty) {
            JSONArray templatesArr = AJSONObject.optJSONArray(json, "collection");
            this.templates = new ArrayList<APackageTemplate>();
            for (int i = 0; i < templatesArr.length(); i++) {
                // Each element goes to APackageTemplate, which reads its id, name, icon, weights,
                // dimensions and type.
                this.templates.add(new APackageTemplate(templatesArr.optJSONObject(i)));
            }
        }
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    public APackageTemplates(Cursor cursor) {
        super(cursor);
    }
}
