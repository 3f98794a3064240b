/*
 * Models a package template read from a JSON map: name, id, a User or Group type, weight and
 * maximum weight, dimensions and an icon, with each nested object built by its own JsonObj
 * subclass. toJson writes the same keys back. The image-downloader methods expose the icon's two
 * URLs and store the fetched bitmap on the icon object.
 */
package com.torravan.common.model.job;

import android.graphics.Bitmap;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.imagedownloader.ImageDownloader;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class APackageTemplate extends JsonObj implements ImageDownloader.ImageDownloaderModel {
    public enum APackageTemplateType {User, Group, ;
        /**
         * Maps a string to a constant by exact, case-sensitive name, so "User" gives User but
         * "user" gives null; a null or unknown string is logged and yields null instead of
         * throwing, so type may be null after parsing.
         */
        public static APackageTemplateType getType(String type) {
            APackageTemplateType packageType = null;
            try {
                packageType = APackageTemplateType.valueOf(type);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getType(...) of APackageTemplateType");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getType(...) of APackageTemplateType");
            }
            return packageType;
        }
    }
    /**
     * Neither read from nor written to JSON; within this class only isSelected reads it.
     */
    public boolean selected;

    public String name;
    public String templateId;
    public APackageTemplateType type;
    public AWeight weight;
    public AWeight maxWeight;
    public ADimension dimension;
    public AImage icon;


    public APackageTemplate(JSONObject map) {
        super(map);

        if(!isEmpty){
            // The JSON key is "id" but the value lands in templateId, and toJson writes it back
            // under "id".
            templateId = AJSONObject.optString(map, "id");
            name = AJSONObject.optString(map, "name");
            weight = new AWeight(AJSONObject.optJSONObject(map, "weight"));
            maxWeight = new AWeight(AJSONObject.optJSONObject(map, "maxWeight"));
            dimension = new ADimension(AJSONObject.optJSONObject(map, "dimensions"));
            type = APackageTemplateType.getType(AJSONObject.optString(map, "type"));
            icon= new AImage(AJSONObject.optJSONObject(map,"icon"));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("dimensions", dimension.toJson());
            json.putOpt("weight", weight.toJson());
            json.putOpt("maxWeight", maxWeight.toJson());
            json.putOpt("name", name);
            json.putOpt("id", templateId);
            // The enum constant itself is stored rather than a string, and putOpt skips the key
            // when type is null.
            json.putOpt("type", type);
            json.putOpt("icon",icon.toJson());

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at APackageTemplate toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
    public boolean isSelected() {
        return selected;
    }
    @Override
    public String imageURLInString() {
        return icon.image;
    }
    @Override
    public String retinaImageURLInString() {
        return icon.image2x;
    }
    @Override
    public void setDownloadedImage(Bitmap image) {
        icon.downloadedImage =  image;
    }
}
