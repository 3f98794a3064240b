/*
 * Collects a signature, the signing person's name and, when the map asks for it, a photo of that
 * person. The constructor reads display text and flags from the map, with defaults. The setters
 * for signature, customer photo and name each recompute isCompleted through updateCompleteStatus.
 * getActionJson sends the name, notes and camera flag, the customer photo as JPEG and the
 * signature inverted and encoded as PNG.
 */
package com.torravan.common.model.tasksys.actions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.ImageUtils;
import com.torravan.common.utility.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskSignAction extends ATaskAction {

    public String acknowledgmentText;
    private File customerImg;
    public String customerName;
    private boolean hasFrontCamera;
    public String notes;
    private boolean photoSign;
    public String signPlaceHolder;
    private File signatureImg;
    public boolean validatePackages;

    public ATaskSignAction(JSONObject map) {
        super(map);
        if (!this.isEmpty) {
            this.acknowledgmentText = AJSONObject.optString(map, "acknowledgmentText", "");
            this.photoSign = map.optBoolean("photoSignRequired");
            // validatePackages defaults to true when the key is absent, while photoSignRequired
            // defaults to false.
            this.validatePackages = map.optBoolean("validatePackages", true);
            this.notes = AJSONObject.optString(map, "notes", "");
            this.signPlaceHolder = AJSONObject.optString(map, "signPlaceHolder", "Customer Sign Here");
        }
    }

    public JSONObject getActionJson() {
        JSONObject jsonObject = super.getActionJson();
        try {
            jsonObject.putOpt("notes", this.notes);
            jsonObject.putOpt("hasFrontCamera", this.hasFrontCamera);
            jsonObject.putOpt("signingPersonName", this.customerName);
            jsonObject.putOpt("customerPhoto", getEncoded64ImageString(Bitmap.CompressFormat.JPEG, this.customerImg));
            jsonObject.putOpt("signature", getEncoded64ImageString(Bitmap.CompressFormat.PNG, getSignInvertedImage(this.signatureImg)));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " At getActionJson() of ATaskSignAction");
        }
        return jsonObject;
    }

    public File getSignatureImg() {
        return this.signatureImg;
    }

    public void setSignatureImg(File signatureImg) {
        this.signatureImg = signatureImg;
        updateCompleteStatus();
    }

    public File getCustomerImg() {
        return this.customerImg;
    }

    public void setCustomerImg(File customerImg) {
        this.customerImg = customerImg;
        updateCompleteStatus();
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
        updateCompleteStatus();
    }

    /**
     * This does not recompute isCompleted, so call it before the other setters or the front-camera
     * rule is not applied.
     */
    public void setFrontCameraStatus(boolean frontCameraStatus) {
        this.hasFrontCamera = frontCameraStatus;
    }

    public boolean isPhotoSign() {
        return this.photoSign;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Completion needs a signature and a non-empty name; a customer photo is needed only when
     * photoSign and hasFrontCamera are both true. With photoSign true and no front camera, the
     * action completes without a photo; with both true, it also needs customerImg.
     */
    private void updateCompleteStatus() {
        this.isCompleted = false;
        if (this.signatureImg != null && this.customerName != null && !this.customerName.isEmpty()) {
            if (this.photoSign) {
                if (this.hasFrontCamera) {
                    this.isCompleted = this.customerImg != null;
                    return;
                }
                this.isCompleted = true;
                return;
            }
            this.isCompleted = true;
        }
    }

    protected Bitmap getSignInvertedImage(File signImage) {
        // A null or missing file gives a null bitmap, which is then passed on to
        // getEncoded64ImageString.
        if (signImage == null || !signImage.exists()) {
            return null;
        }
        Log.d("Sign Inverted Image Started!!!");
        // BitmapFactory.decodeFile returns null for a file it cannot decode, and that null goes
        // straight to createInvertedBitmap.
        Bitmap im = ImageUtils.createInvertedBitmap(BitmapFactory.decodeFile(signImage.getAbsolutePath()));
        Log.d("Sign Inverted Image End!!!");
        return im;
    }

    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
