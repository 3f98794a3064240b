/*
 * Holds a photo file for a task action and marks the action completed when that file exists.
 * getActionJson adds the picture to the base fields, encoded as JPEG by the inherited
 * getEncoded64ImageString under the "photo" key.
 */
package com.torravan.common.model.tasksys.actions;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.torravan.common.utility.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskPhotoAction extends ATaskAction {

    private File photoFile;

    public ATaskPhotoAction(JSONObject map) {
        super(map);
        if (!this.isEmpty) {
        }
    }

    public JSONObject getActionJson() {
        JSONObject jsonObject = super.getActionJson();
        try {
            // If getEncoded64ImageString returns null, for example for a null file, putOpt leaves
            // the "photo" key out.
            jsonObject.putOpt("photo", getEncoded64ImageString(Bitmap.CompressFormat.JPEG, this.photoFile));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " At getActionJson() of ATaskPhotoAction");
        }
        return jsonObject;
    }

    public File getPhotoFile() {
        return this.photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
        // Completion is checked only when the file is set, so a path to a missing file leaves
        // isCompleted false.
        this.isCompleted = photoFile != null && photoFile.exists();
    }

    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
