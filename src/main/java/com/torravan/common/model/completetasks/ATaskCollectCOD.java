/*
 * Cash-on-delivery task. It reads the amount to collect and the "photoSign" flag from JSON, then
 * gathers a signature, an optional courier photo and notes through setters. Completion is
 * recomputed after each image setter. toJson exports these inputs under "COLLECT_CASH_" keys, with
 * the signature replaced by its inverted copy from getSignInvertedImage.
 */
package com.torravan.common.model.completetasks;

import com.torravan.common.context.StaticContext;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.job.AMoney;
import com.torravan.common.utility.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskCollectCOD extends ATask {
    private AMoney amount;
    private String notes;
    private File driverImg;
    private File signatureImg;
    private File signatureInvertedImg;
    /**
     * Only setFrontCameraStatus sets this. Completion is recomputed in the image setters, not
     * there, so this flag must be set before setDriverImg or setSignatureImg to affect
     * isCompleted.
     */
    private boolean hasFrontCamera;
    /**
     * When true, a courier photo may be required; see updateCompleteStatus.
     */
    private boolean photoSign;

    public ATaskCollectCOD(JSONObject jsonObject) {
        super(jsonObject);

        if (isEmpty)
            return;

        amount = new AMoney(AJSONObject.optJSONObject(jsonObject, "amount"));
        photoSign = jsonObject.optBoolean("photoSign");
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        amount= new AMoney(null);
        isMendatory = false;
        // Defaults to requiring the photo check, unlike parsed tasks, where a missing "photoSign"
        // key means false.
        photoSign = true;
        taskSequence = 3;
        taskType = ATaskTypes.COLLECT_CASH;
        title = "Cash on Delivery";
        description = "Please collect the mentioned price from Customer.";
        notes = "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            if(StaticContext.getLoggedInUserDetail() != null)
                jsonObject.putOpt(taskType.toString() + "_COURIER_NAME", StaticContext.getLoggedInUserDetail().getCompleteName());

            jsonObject.putOpt(taskType.toString() + "_NOTES", notes);
            jsonObject.putOpt(taskType.toString() + "_COURIER_PHOTO", driverImg);
            // Exports the inverted signature when the signature file exists; otherwise it exports
            // the raw signatureImg, or nothing if that is null.
            jsonObject.putOpt(taskType.toString() + "_IMAGE", getSignInvertedImage(signatureImg, signatureInvertedImg));
            jsonObject.putOpt(taskType.toString() + "_HAS_FRONT_CAMERA", hasFrontCamera);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ash_json", e.getMessage() + " at ATaskCollectCOD toJson Module!!");
        }

        return jsonObject;
    }

    public AMoney getCollection() {
        return amount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public File getDriverImg() {
        return driverImg;
    }

    public void setDriverImg(File driverImg) {
        this.driverImg = driverImg;
        updateCompleteStatus();
    }

    public File getSignatureImg() {
        return signatureImg;
    }

    public boolean isPhotoSign() {
        return photoSign;
    }

    public void setSignatureImg(File signatureImg) {
        this.signatureImg = signatureImg;
        // The stale inverted copy is deleted before the completion check, so the next toJson
        // regenerates it from the new signature.
        initializeSignInvertedImage(signatureImg);
        updateCompleteStatus();
    }

    private void initializeSignInvertedImage(File srcImage) {
        if (srcImage != null) {
            // The inverted copy sits beside the source, so "/x/sig.png" maps to
            // "/x/INVERTED_sig.png".
            signatureInvertedImg = new File(srcImage.getParent(), "INVERTED_" + srcImage.getName());
            signatureInvertedImg.delete();
        }
    }

    public void setFrontCameraStatus(boolean frontCameraStatus) {
        this.hasFrontCamera = frontCameraStatus;
    }

    /**
     * A signature is always required. Beyond that, a courier photo is needed only when photoSign
     * and hasFrontCamera are both true. With photoSign false, or with no front camera, the
     * signature alone completes the task.
     */
    private void updateCompleteStatus() {
        isCompleted = false;
        if (signatureImg != null ) {
            if(photoSign) {
                if (hasFrontCamera) {
                    isCompleted = (driverImg != null);
                } else
                    isCompleted = true;
            } else
                isCompleted = true;

        }
    }

    @Override
    public void visit(ICompleteTaskVisitor visitor) {
        visitor.visitWithTask(this);
    }
}
