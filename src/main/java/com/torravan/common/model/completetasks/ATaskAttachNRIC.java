/*
 * Task that collects a photo of the recipient's identity card. setAttachedPhoto stores the file
 * and sets completion, and toJson exports the photo under "COLLECT_PHOTO_ID_PHOTO".
 */
package com.torravan.common.model.completetasks;

import com.torravan.common.utility.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskAttachNRIC extends ATask {
    private File attachedPhoto;

    public ATaskAttachNRIC(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty)
            return;
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        isMendatory = false;
        // Sequence 2 places this task second in ATaskManager's sorted default list.
        taskSequence = 2;
        title = "Recipient NRIC Picture";
        description = "Take NRIC picture of the customer to who you delivering parcel.";
        taskType = ATaskTypes.COLLECT_PHOTO_ID;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // The key is left out while attachedPhoto is null, because putOpt skips null values.
            jsonObject.putOpt(taskType.toString() + "_PHOTO", attachedPhoto);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ash_json", e.getMessage() + " at ATaskAttachPhoto toJson Module!!");
        }

        return jsonObject;
    }

    public File getAttachedPhoto() {
        return attachedPhoto;
    }

    public void setAttachedPhoto(File attachedPhoto) {
        this.attachedPhoto = attachedPhoto;
        // The flag is true only when the file is non-null and exists at the moment it is set. A
        // file removed later is not noticed.
        isCompleted = (attachedPhoto != null && attachedPhoto.exists());
    }

    @Override
    public void visit(ICompleteTaskVisitor visitor) {
        visitor.visitWithTask(this);
    }
}
