/*
 * An image profile field that holds the image link from the map's "image" key, plus fields for a
 * bitmap, a default image resource and the picture kind.
 */
package com.torravan.common.model.user.profile;

import android.graphics.Bitmap;

import com.torravan.common.crypto.AJSONObject;

import org.json.JSONObject;

public class AProfileImageField extends AProfileField {

    public Bitmap image;
    public String imageURL;
    public int defaultImageRes;
    public ImageFieldType imageFieldType;

    public AProfileImageField(JSONObject map){
        super(map);
        if(inComplete)
            imageURL = "";
        else
            imageURL = AJSONObject.optString(map, "image", "");
    }

    /**
     * Does nothing; subclasses call it first and then invoke the visitor themselves.
     */
    @Override
    public void visit(IProfileFieldVisitor visitor) {

    }

    public enum ImageFieldType{

        ImageFieldTypeUserPicture, ImageFieldTypeICPicture
    }
}
