/*
 * Base model for a delivery completion task read from JSON. It parses the fields every task
 * shares, and createTask picks the concrete subclass from the "taskType" string. Subclasses keep
 * isCompleted current from their setters and extend toJson, whose base part writes the type flag
 * and completion state. visit passes the task to the ICompleteTaskVisitor overload for its class.
 */
package com.torravan.common.model.completetasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.ImageUtils;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ATask extends JsonObj {
    public enum ATaskTypes {
        NONE,
        COLLECT_PHOTO_ID,
        COLLECT_DO,
        COLLECT_CASH,
        COLLECT_SIGNATURE,
        COLLECT_CUSTOM_PROPERTIES;

        /**
         * Falls back to NONE when valueOf rejects the input. Null throws NullPointerException, and
         * any name that is not an exact constant throws IllegalArgumentException. So
         * "COLLECT_CASH" gives COLLECT_CASH, while "" or "collect_cash" gives NONE.
         */
        public static ATaskTypes getType(String value) {
            ATaskTypes type = NONE;
            try {
                type = ATaskTypes.valueOf(value);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getType(...) of ATaskTypes");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At getType(...) of ATaskTypes");
            }
            return type;
        }
    }

    public String title;
    public String description;
    /**
     * Read from "mandatory", and optBoolean yields false when that key is absent.
     */
    public boolean isMendatory;
    /**
     * ATaskManager sorts its list ascending on this value.
     */
    public Integer taskSequence;
    public ATaskTypes taskType;
    public String disclaimer;
    /**
     * Not parsed from JSON. Subclass setters or listener callbacks recompute it, and toJson
     * exports it.
     */
    public boolean isCompleted;

    public ATask(JSONObject jsonObject) {
        super(jsonObject);

        if (isEmpty)
            return;

        title = AJSONObject.optString(jsonObject, "title", "");
        description = AJSONObject.optString(jsonObject, "description", "");
        isMendatory = jsonObject.optBoolean("mandatory");
        taskSequence = AJSONObject.optInt(jsonObject, "sequence");
        taskType = ATaskTypes.getType(AJSONObject.optString(jsonObject, "taskType", ""));
        disclaimer = AJSONObject.optString(jsonObject, "disclaimer", "");
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            // Both keys are named after the task type, so COLLECT_CASH produces "COLLECT_CASH":
            // true and "COLLECT_CASH_COMPLETED" holding the current flag. Subclasses add more keys
            // with the same prefix.
            jsonObject.putOpt(taskType.toString(), true);
            jsonObject.putOpt(taskType.toString() + "_COMPLETED", isCompleted);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ash_json", e.getMessage() + " at ATask toJson Module!!");
        }

        return jsonObject;
    }

    /**
     * Returns null when "taskType" is missing, is NONE, or is any string not matched below, so
     * callers must check the result.
     */
    public static ATask createTask(JSONObject jsonObject) {
        ATask task = null;

        String fieldType = AJSONObject.optString(jsonObject, "taskType", "");

        Log.d("ash_json", "FieldType Found => " + fieldType);

        if (fieldType.equals(ATaskTypes.COLLECT_SIGNATURE.toString())) {
            task = new ATaskTakeSignature(jsonObject);
        } else if (fieldType.equals(ATaskTypes.COLLECT_PHOTO_ID.toString())) {
            task = new ATaskAttachNRIC(jsonObject);
        } else if (fieldType.equals(ATaskTypes.COLLECT_DO.toString())) {
            task = new ATaskAttachDO(jsonObject);
        } else if (fieldType.equals(ATaskTypes.COLLECT_CASH.toString())) {
            task = new ATaskCollectCOD(jsonObject);
        } else if (fieldType.equals(ATaskTypes.COLLECT_CUSTOM_PROPERTIES.toString())) {
            task = new ATaskCollectCustomProperties(jsonObject);
        }

        return task;
    }

    public abstract void visit(ICompleteTaskVisitor visitor);

    /**
     * When signFile exists, the inverted PNG is written to dstImage only if that file is not
     * already there, and dstImage is returned. Later calls reuse it until a signature setter
     * deletes it. A null or missing signFile is returned unchanged.
     */
    protected File getSignInvertedImage(File signFile, File dstImage) {
        File retFile = signFile;

        if (signFile != null && signFile.exists()) {
            if (!dstImage.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(signFile.getAbsolutePath());
                bmp = ImageUtils.invert(bmp);
                Utils.saveImageToFile(bmp, Bitmap.CompressFormat.PNG, dstImage);
                bmp.recycle();
            }
            retFile = dstImage;
        }

        return retFile;
    }

    /**
     * Reads the bundled asset into a byte array; on IOException it logs the error and returns
     * null.
     */
    private byte[] getCorruptedStreamBytes() {
        byte[] bytes = null;
        try {
            Context context = ApplicationManager.getInstacne().getApplicationContext();
            InputStream is = context.getAssets().open("corrupted_sample_image.png");
            bytes = IOUtils.toByteArray(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At getCorruptedBitmap() of ATask");
        }

        return bytes;
    }

}
