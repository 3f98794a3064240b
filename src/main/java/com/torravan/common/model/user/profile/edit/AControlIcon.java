/*
 * Holds an icon's url and cache flag read from the "url" and "cache" keys of a JSON object, with
 * an empty url and no caching when either key is missing.
 */
package com.torravan.common.model.user.profile.edit;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class AControlIcon extends JsonObj {

    public String iconURL;
    public int defaultImageRes = R.drawable.blank_image;
    public boolean shouldCache;


    public AControlIcon(JSONObject iconJson) {
        super(iconJson);
        if (!isEmpty) {
            iconURL = AJSONObject.optString(iconJson, "url", "");
            shouldCache = iconJson.optBoolean("cache", false);
        }
    }

    /**
     * Resets the url to an empty string and turns caching off on top of the base defaults.
     */
    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        iconURL = new String();
        shouldCache = false;
    }
}
