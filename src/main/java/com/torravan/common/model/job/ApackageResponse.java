/*
 * Models one package entry in a response: counters, name, references, icon URLs, a template type,
 * two weights, dimensions and a list of custom parcel IDs, all parsed from a JSON map. toJson
 * writes back only the counters, weights and dimensions, guarding each nested object against null.
 * Two search helpers scan the parcel IDs, one for an exact match and one for a case-insensitive
 * substring. The image-downloader methods hand out the icon URLs and keep the fetched bitmap in
 * templateImage.
 */
package com.torravan.common.model.job;

import android.graphics.Bitmap;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.imagedownloader.ImageDownloader;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApackageResponse extends JsonObj implements ImageDownloader.ImageDownloaderModel {
    public int ordinal;
    public int items;

    public String name;
    public String quickReference;
    public String trackingId;

    public String icon;
    public String icon2x;
    /**
     * Set only by setDownloadedImage and never serialised.
     */
    public Bitmap templateImage;

    public APackageTemplate.APackageTemplateType type;

    public AWeight weight;
    public AWeight totalWeight;

    public ADimension dimensions;
    public ArrayList<ACustomParcelID> customParcelIds;


    public ApackageResponse(JSONObject map) {
        super(map);
        if(!isEmpty){
            ordinal=AJSONObject.optInt(map, "ordinal");
            items=AJSONObject.optInt(map, "items");
            name=AJSONObject.optString(map, "name","");
            trackingId=AJSONObject.optString(map, "trackingId","");
            quickReference=AJSONObject.optString(map, "quickReference","");

            icon=AJSONObject.optString(map, "icon","");
            icon2x=AJSONObject.optString(map, "icon2x","");
            type= APackageTemplate.APackageTemplateType.getType(AJSONObject.optString(map, "type"));
            weight= new AWeight(AJSONObject.optJSONObject(map, "weight"));
            totalWeight= new AWeight(AJSONObject.optJSONObject(map, "totalWeight"));
            dimensions= new ADimension(AJSONObject.optJSONObject(map, "dimensions"));

            // A missing array leaves an empty list, and entries whose parsed object reports
            // isEmpty are dropped, so an array of three objects with one empty gives two IDs.
            JSONArray customArr = AJSONObject.optJSONArray(map, "customParcelIds");
            customParcelIds = new ArrayList<ACustomParcelID>();
            if (customArr != null) {
                for (int i = 0; i < customArr.length(); i++) {
                    ACustomParcelID parcelID = new ACustomParcelID(customArr.optJSONObject(i));
                    if (!parcelID.isEmpty())
                        customParcelIds.add(parcelID);
                }
            }
        }

    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("ordinal", ordinal);
            json.putOpt("items", items);
            // These null checks let toJson run after an empty map left the nested objects unset;
            // putOpt then omits the key.
            json.putOpt("weight", weight == null ? null : weight.toJson());
            json.putOpt("totalWeight", totalWeight == null ? null : totalWeight.toJson());
            json.putOpt("dimensions", dimensions == null ? null : dimensions.toJson());

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ApackageResponse toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns true at the first ID whose equals accepts the argument; with no such ID, or an empty
     * list, it returns false.
     */
    public boolean customIDListContains(CharSequence searchSequence) {
        boolean status = false;
        for (ACustomParcelID customParcel : customParcelIds) {
            if (customParcel.id.equals(searchSequence)) {
                status = true;
                return status;
            }
        }
        return status;
    }

    public boolean customIDListMatches(CharSequence searchSequence) {
        boolean status = false;
        for (ACustomParcelID customParcel : customParcelIds) {
            // Case-insensitive substring test, so an ID "AB-123" matches the search "b-12";
            // StringUtils returns false when either side is null.
            if (StringUtils.containsIgnoreCase(customParcel.id, searchSequence)) {
                status = true;
                return status;
            }
        }
        return status;
    }

    @Override
    public String imageURLInString() {
        return icon;
    }
    @Override
    public String retinaImageURLInString() {
        return icon2x;
    }

    @Override
    public void setDownloadedImage(Bitmap image) {
        this.templateImage = image;
    }
}
