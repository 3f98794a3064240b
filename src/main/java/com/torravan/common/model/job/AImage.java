/*
 * Holds a pair of image URLs, one for normal and one for double resolution, read from and written
 * to JSON. ImageDownloader reads these URLs through the ImageDownloaderModel methods, and
 * setDownloadedImage keeps the fetched Bitmap in downloadedImage.
 */
package com.torravan.common.model.job;

import android.graphics.Bitmap;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.imagedownloader.ImageDownloader;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AImage extends JsonObj implements ImageDownloader.ImageDownloaderModel {

    /** Strings */
    public String image;
    public String image2x;

    /** Images */
    public Bitmap downloadedImage;

    public AImage(JSONObject jsonData){
        super(jsonData);
        if (!isEmpty) {
            this.image = AJSONObject.optString(jsonData, "image");
            this.image2x = AJSONObject.optString(jsonData, "image2x");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();

        try {
            selfObject.putOpt("image", this.image);
            selfObject.putOpt("image2x", this.image2x);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AImage toJson Module!!");
            e.printStackTrace();
        }

        return selfObject;
    }

    /** Implements ImageDownloaderModel */
    public String imageURLInString() {
        return this.image;
    }
    /**
     * The image2x value is what the downloader receives as the retina URL.
     */
    public String retinaImageURLInString() {
        return this.image2x;
    }
    /**
     * The bitmap is held only in memory: toJson writes the two URLs but not this image.
     */
    public void setDownloadedImage(Bitmap image) {
        this.downloadedImage = image;
    }

}
