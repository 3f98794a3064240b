/*
 * Recipient signature task. It reads "photoSign" from JSON and collects the recipient's name,
 * signature, optional photo and notes through setters. The name, signature and photo setters
 * recompute completion. toJson exports these inputs under "COLLECT_SIGNATURE_" keys, with the
 * signature swapped for its inverted copy.
 */
package com.torravan.common.model.completetasks;

import com.torravan.common.utility.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskTakeSignature extends ATask {
    private String customerName;
    private String notes;
    private File customerImg;
    private File signatureImg;
    private File signatureInvertedImg;
    /**
     * Set only by setFrontCameraStatus, which does not recompute completion. It must be set before
     * the name, signature or photo setters run for isCompleted to reflect it.
     */
    private boolean hasFrontCamera;
    private boolean photoSign;

    public ATaskTakeSignature(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty)
            return;

        photoSign = jsonObject.optBoolean("photoSign");
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        // This is the only default task marked mandatory, and sequence 4 sorts it last.
        isMendatory = true;
        photoSign = true;
        taskSequence = 4;
        taskType = ATaskTypes.COLLECT_SIGNATURE;
        title = "Recipient Signature";
        description = "Collect signature of the customer.";
        notes = "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt(taskType.toString() + "_RECIPIENT_NAME", customerName);
            jsonObject.putOpt(taskType.toString() + "_NOTES", notes);
            jsonObject.putOpt(taskType.toString() + "_RECIPIENT_PHOTO", customerImg);
            // Exports the inverted signature when the signature file exists, and otherwise the raw
            // signatureImg reference.
            jsonObject.putOpt(taskType.toString() + "_IMAGE", getSignInvertedImage(signatureImg, signatureInvertedImg));
            jsonObject.putOpt(taskType.toString() + "_HAS_FRONT_CAMERA", hasFrontCamera);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ash_json", e.getMessage() + " at ATaskTakeSignature toJson Module!!");
        }

        return jsonObject;
    }

    public File getSignatureImg() {
        return signatureImg;
    }

    public void setSignatureImg(File signatureImg) {
        this.signatureImg = signatureImg;
        // The old inverted file is deleted first, so the next toJson inverts the new signature
        // instead of reusing a stale image.
        initializeSignInvertedImage(signatureImg);
        updateCompleteStatus();
    }

    private void initializeSignInvertedImage(File srcImage) {
        if (srcImage != null) {
            // The inverted copy is a sibling file with an "INVERTED_" prefix, for example
            // "/x/sig.png" becomes "/x/INVERTED_sig.png".
            signatureInvertedImg = new File(srcImage.getParent(), "INVERTED_" + srcImage.getName());
            signatureInvertedImg.delete();
        }
    }

    public File getCustomerImg() {
        return customerImg;
    }

    public void setCustomerImg(File customerImg) {
        this.customerImg = customerImg;
        updateCompleteStatus();
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
        updateCompleteStatus();
    }

    public void setFrontCameraStatus(boolean frontCameraStatus) {
        this.hasFrontCamera = frontCameraStatus;
    }

    public boolean isPhotoSign() {
        return photoSign;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Requires a signature and a non-empty recipient name, so a null or "" name keeps the task
     * incomplete. After that, a recipient photo is needed only when photoSign and hasFrontCamera
     * are both true; otherwise the name and signature are enough.
     */
    private void updateCompleteStatus() {
        isCompleted = false;
        if (signatureImg != null && (customerName != null && !customerName.isEmpty())) {
            if(photoSign) {
                if (hasFrontCamera) {
                    isCompleted = (customerImg != null);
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
