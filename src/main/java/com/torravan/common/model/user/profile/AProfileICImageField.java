/*
 * An image profile field for the identity card picture, placed second in sort order.
 */
package com.torravan.common.model.user.profile;

import android.content.Context;

import com.torravan.common.R;

import org.json.JSONObject;

public class AProfileICImageField extends AProfileImageField {

    public AProfileICImageField(Context context, JSONObject map){
        super(map);

        imageFieldType = ImageFieldType.ImageFieldTypeICPicture;
        fieldTitle = context.getString(R.string.identification);
        fieldInfo = context.getString(R.string.identity_desc);
        fieldSequence = 2;

        profileFieldType = FIELD_IC_IMAGE;
        // Only a field built without data gets the card placeholder; otherwise defaultImageRes
        // keeps its int default of zero.
        if(inComplete)
            defaultImageRes = R.drawable.ic_picture;
    }

    @Override
    public void visit(IProfileFieldVisitor visitor) {

        super.visit(visitor);
        visitor.visitWithProfileField(this);
    }
}
