/*
 * Task that collects a photo of the delivery order. The photo is set through setAttachedPhoto,
 * which also decides completion, and toJson exports the photo under a "COLLECT_DO_PHOTO" key.
 */
package com.torravan.common.model.completetasks;

import com.torravan.common.utility.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskAttachDO extends ATask {
    private File attachedPhoto;
    public ATaskAttachDO(JSONObject jsonObject) {
        super(jsonObject);

        if (isEmpty)
            return;
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        isMendatory = false;
        // Sequence 1 puts this task first once ATaskManager sorts the default tasks.
        taskSequence = 1;
        title = "Recipient DO Picture";
        description = "Take DO picture of the parcel you are delivering.";
        taskType = ATaskTypes.COLLECT_DO;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // putOpt omits the key while no photo is attached.
            jsonObject.putOpt(taskType.toString() + "_PHOTO", attachedPhoto);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ash_json", e.getMessage() + " at ATaskAttachDO toJson Module!!");
        }

        return jsonObject;
    }


    public File getAttachedPhoto() {
        return attachedPhoto;
    }

    public void setAttachedPhoto(File attachedPhoto) {
        this.attachedPhoto = attachedPhoto;
        // Completion needs a file that exists on disk, so a File for a deleted or not-yet-written
        // path leaves the task incomplete.
        isCompleted = (attachedPhoto != null && attachedPhoto.exists());
    }

    @Override
    public void visit(ICompleteTaskVisitor visitor) {
        visitor.visitWithTask(this);
    }
}
