/*
 * An image profile field for the user's photograph, placed first in sort order.
 */
package com.torravan.common.model.user.profile;

import android.content.Context;

import com.torravan.common.R;

import org.json.JSONObject;

public class AProfileUserImageField extends AProfileImageField {

    public AProfileUserImageField(Context context, JSONObject map){
        super(map);
        imageFieldType = ImageFieldType.ImageFieldTypeUserPicture;
        fieldTitle = context.getString(R.string.photograph);
        fieldInfo = context.getString(R.string.photo_desc);
        fieldSequence = 1;
        profileFieldType = FIELD_PROFILE_IMAGE;
        // Without data it falls back to the driver default image, the same resource
        // AUserInfoDetail gives as its default.
        if(inComplete) defaultImageRes = R.drawable.driver_default;
    }

    @Override
    public void visit(IProfileFieldVisitor visitor) {

        super.visit(visitor);
        visitor.visitWithProfileField(this);
    }
}
