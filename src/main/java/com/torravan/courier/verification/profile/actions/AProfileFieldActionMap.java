/*
 * Carries out the edit for the profile field a user tapped, using the same visitor interface the
 * list uses to build its rows. Each visit records the field's type in currFieldType and then opens
 * either a picture-source menu or a multi-selection dialog. Picture flow: the camera or the
 * gallery is requested through the delegate, the activity hands the result to onActivityResult,
 * and the image is then either cropped and resized, or only resampled for the identity-card type.
 * After that it is uploaded on a background thread. Selection flow: the dialog's done button
 * uploads the chosen values. Both uploads report the new detail, or a forced logout, back through
 * the delegate. Only one action can be in flight, because currFieldType and mCurrentPhotoPath are
 * shared fields that later steps read.
 */
package com.torravan.courier.verification.profile.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.torravan.common.dialogs.ItemSelector;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.profile.AProfileAreaSelectionField;
import com.torravan.common.model.user.profile.AProfileField;
import com.torravan.common.model.user.profile.AProfileICImageField;
import com.torravan.common.model.user.profile.AProfileImageField;
import com.torravan.common.model.user.profile.AProfileMultiSelectionField;
import com.torravan.common.model.user.profile.AProfileShiftSelectionField;
import com.torravan.common.model.user.profile.AProfileUserImageField;
import com.torravan.common.model.user.profile.AProfileVehicleSelectionField;
import com.torravan.common.model.user.profile.AProfileWorkingDaysSelecionField;
import com.torravan.common.model.user.profile.IProfileFieldVisitor;
import com.torravan.common.soundcloud.crop.Crop;
import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.UserServices;
import com.torravan.courier.R;
import com.torravan.courier.verification.AccountVerificationActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AProfileFieldActionMap implements IProfileFieldVisitor,
        AccountVerificationActivity.AccountVerificationActivityListener,
        ItemSelector.ItemSelectorListener
{
    /**
     * Implemented by the list adapter, which forwards picture requests to the activity and stores
     * updated profiles.
     */
    public static interface AProfileFieldActionMapDelegate {
        public void requestCameraPicture(File photoFile, AProfileFieldActionMap callbackListener);
        public void requestGalleryPicture(AProfileFieldActionMap callbackListener);
        public void logoutRequest(Exception reason);
        public void profileUpdated(AUserDetail userDetail);
    }

    private Fragment parent;
    private Context context;

    /**
     * Set when a camera file is created and read back when the camera result arrives, because the
     * camera writes to that file instead of returning data.
     */
    private String mCurrentPhotoPath;
    /**
     * Sent as the propertyType of each upload and used to pick the crop rule and the cache entry
     * to clear. It must be set by a visit before any result arrives.
     */
    private String currFieldType;

    /**
     * Each use checks it for null; when it is null, camera and gallery requests do nothing and
     * update results go unreported.
     */
    public AProfileFieldActionMapDelegate delegate;

    public AProfileFieldActionMap(Context context, Fragment parent) {
        this.context=context;
        this.parent=parent;
    }

    public void visitWithProfileField(AProfileUserImageField profileField) {
        updateProfileImage(profileField.profileFieldType);
    }

    /**
     * Identity cards are offered the camera only, so the menu has a single entry.
     */
    public void visitWithProfileField(AProfileICImageField profileField) {
        currFieldType = profileField.profileFieldType;
        createMenuAlertDialog(new String[] {
                context.getString(R.string.take_picture)
        });
    }

    public void visitWithProfileField(AProfileVehicleSelectionField profileField) {
        currFieldType = profileField.profileFieldType;
        showSelectionDialog(profileField, context.getString(R.string.fleet_detail_header));
    }

    public void visitWithProfileField(AProfileShiftSelectionField profileField) {
        currFieldType = profileField.profileFieldType;
        showSelectionDialog(profileField, context.getString(R.string.shift_detail_header));
    }

    public void visitWithProfileField(AProfileAreaSelectionField profileField) {
        currFieldType = profileField.profileFieldType;
        showSelectionDialog(profileField, context.getString(R.string.area_detail_header));
    }

    public void visitWithProfileField(AProfileWorkingDaysSelecionField profileField) {
        currFieldType = profileField.profileFieldType;
        showSelectionDialog(profileField, context.getString(R.string.days_detail_header));
    }

    /**
     * Profile photos may come from the camera or the gallery.
     */
    public void updateProfileImage(String profileFieldType) {
        currFieldType = profileFieldType;
        createMenuAlertDialog(new String[] {
                context.getString(R.string.take_picture),
                context.getString(R.string.select_from_gallery)
        });
    }

    private void createMenuAlertDialog(final String[] menuSelections) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.choose_opiton))
                .setItems(menuSelections, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The item index is the position in menuSelections: 0 is the camera and 1
                        // is the gallery. A one-entry menu can therefore only reach the camera.
                        switch (item) {
                            case 0:
                                // Camera Button Pressed.
                                showCameraPicker();
                                break;
                            case 1:
                                // Gallery Button Pressed.
                                PickFromGallery();
                                break;
                        }
                    }
                });

        AlertDialog mAlertDialogImageSource = alert.create();
        mAlertDialogImageSource.show();
    }

    private void showCameraPicker() {
        if(delegate != null) {
            File photo = null;
            try {
                // place where to store camera taken picture
                photo = ImageDownloader.getImageFile(context);
                mCurrentPhotoPath=photo.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photo != null) {
                // This is passed as the callback so the activity returns the result to
                // onActivityResult.
                delegate.requestCameraPicture(photo, this);
            }
        }
    }

    private void PickFromGallery() {
        if(delegate != null) {
            delegate.requestGalleryPicture(this);
        }
    }
    /**
     * This method will update the image on server
     *
     * @param file
     */
    private void imageSelectionAction(final File file) {
        // The progress dialog is created on the calling thread; only the service call runs on the
        // new thread.
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.updating_profile));
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserServices jobService = new UserServices();
                JSONObject params = new JSONObject();

                try {
                    params.putOpt("image", file);
                    params.putOpt("propertyType", currFieldType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    com.torravan.common.utility.Log.e(e.getMessage() + " At imageSelectionAction(...) of AProfileFieldActionMap class");
                }

                // Every exit path dismisses the progress dialog: each of the three callbacks does
                // it, and a false return from the call does it below.
                boolean callStatus = jobService.updateImageField(context, params, new UserServices.UserServiceListeners() {
                    @Override
                    public void onSuccess(JsonObj model) {
                        AUserDetail userDetail = (AUserDetail) model;
                        // Cache is cleared before the delegate is told, so rows rebuilt from the
                        // new detail do not reuse the old cached image.
                        clearImageCache(userDetail);

                        if(delegate != null) {
                            delegate.profileUpdated(userDetail);
                        }

                        progress.dismiss();

                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        com.torravan.common.utility.Log.e(error.getMessage() + " At imageSelectionAction() of AProfileFieldActionMap Class");
                        progress.dismiss();
                        if(delegate != null) {
                            delegate.logoutRequest(error);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        com.torravan.common.utility.Log.e(error.getMessage() + " At imageSelectionAction() of AProfileFieldActionMap Class");
                        Utils.showAlertOnMainThread(context, error.getMessage());
                        progress.dismiss();
                    }

                });
                if (!callStatus) {
                    progress.dismiss();
                }

            }
        }).start();
    }


    /**
     * Clears the cached image of each required field whose type equals the one just uploaded. Any
     * field that matches must be an image field, or the cast throws.
     */
    private void clearImageCache(AUserDetail userDetail){

        for(AProfileField profileField :userDetail.userProfile.requiredFields.requiredFields){
            if(currFieldType != null && currFieldType.equals(profileField.profileFieldType)){
                ImageDownloader.clearFromCache(context,
                        ((AProfileImageField)profileField).imageURL);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9162: picked from gallery, 150: taken with camera
        if (requestCode == Crop.REQUEST_PICK
                && resultCode == Activity.RESULT_OK) {
            takeCropDecision(resultCode,data,data.getData());
        }
        else if (requestCode == 150 &&
                resultCode == Activity.RESULT_OK) {
            takeCropDecision(resultCode,data,Uri.fromFile(new File(mCurrentPhotoPath)));
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void takeCropDecision(int resultCode, Intent data,Uri imageUri){
        // Identity-card images go straight to upload without cropping; every other type is cropped
        // first.
        if(currFieldType.equals("IdentityCard")) {
            sendNRICImageToServer(imageUri);
        }else {
            beginCrop(imageUri);
        }
    }

    private void beginCrop(Uri source) {
        // The output goes to the app cache directory as JPEG_<timestamp>_.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_" + ".jpg";
        Uri outputUri = Uri.fromFile(new File(context.getCacheDir(),imageFileName));
        // The crop box is fixed at a 35:40 width-to-height ratio. The context must be an Activity,
        // and the crop result comes back through the activity's onActivityResult with
        // Crop.REQUEST_CROP.
        new Crop(source).output(outputUri).withAspect(35,40).start((Activity)context);
    }

    private void handleCrop(int resultCode, Intent result) {
        // A cancelled crop, with neither OK nor the error code, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            sendProfileImageToServer(uri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(context, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendProfileImageToServer(Uri imageUri){
        // The image is resized in place at the URI, and the file at that same path is then
        // uploaded.
        ImageDownloader.aspectResizeImageOperation(context,imageUri);
        imageSelectionAction(new File(imageUri.getPath()));
    }

    private void sendNRICImageToServer(Uri imageUri){
        // Source and destination are the same URI, so the resampled image replaces the original
        // before upload.
        ImageDownloader.reSampleImageOperation(context,imageUri,imageUri);
        imageSelectionAction(new File(imageUri.getPath()));
    }

    ///=========================================
    /// USER SELECTION FIELDS
    ///=========================================

    private void showSelectionDialog(AProfileMultiSelectionField profileField, String detailHeader) {
        // The dialog shows every allowed value, with a checked state for each one taken from the
        // current selection.
        ArrayList<String> fieldAllValues = profileField.allValues;
        ArrayList<String> fieldSelectedValues = profileField.selectedValues;
        ArrayList<Boolean> listStatus = getListStatus(fieldSelectedValues, fieldAllValues);

        ItemSelector itemSelector = new ItemSelector(context, false, this);
        itemSelector.setTitle(profileField.fieldTitle);
        itemSelector.setHeaderTitle(detailHeader);
        itemSelector.setItems(fieldAllValues);
        itemSelector.setItemStatus(listStatus);
        itemSelector.show();
    }

    /**
     * Returns one flag per entry of allValuesList, in the same order. For example, all
     * ["Mon","Tue","Wed"] with selected ["Tue"] gives [false,true,false]. Selected values that are
     * not in the full list are dropped.
     */
    private ArrayList<Boolean> getListStatus(ArrayList<String> selectedValues, ArrayList<String> allValuesList) {
        ArrayList<Boolean> returnValues = new ArrayList<>();
        for(final String value: allValuesList) {
            returnValues.add(selectedValues.contains(value));
        }
        return returnValues;
    }

    private void multiValueSelectionAction(final ArrayList<String> values) {
        final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.updating_profile));
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserServices jobService = new UserServices();
                JSONObject params = new JSONObject();
                try {
                    params.putOpt("propertyType", currFieldType);
                    // The whole chosen list is sent, so this replaces the stored selection rather
                    // than adding to it.
                    params.putOpt("selections", new JSONArray(values));
                } catch (JSONException e) {
                    e.printStackTrace();
                    com.torravan.common.utility.Log.e(e.getMessage() + " At completeAction module of JobActionMap class.");
                }

                boolean callStatus = jobService.updateMultiSelectionField(context, params, new UserServices.UserServiceListeners() {
                    @Override
                    public void onSuccess(JsonObj model) {
                        // No image cache is involved here, so the new detail goes straight to the
                        // delegate.
                        AUserDetail userDetail = (AUserDetail) model;
                        if(delegate != null) {
                            delegate.profileUpdated(userDetail);
                        }

                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        com.torravan.common.utility.Log.e(error.getMessage() + " At multiValueSelectionAction() of AProfileFieldActionMap Class");
                        progress.dismiss();
                        if(delegate != null) {
                            delegate.logoutRequest(error);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        com.torravan.common.utility.Log.e(error.getMessage() + " At multiValueSelectionAction() of AProfileFieldActionMap Class");
                        Utils.showAlertOnMainThread(context, error.getMessage());
                        progress.dismiss();
                    }
                });
                // As with the image upload, a false return is the one path that no callback
                // dismisses the dialog on.
                if (!callStatus) {
                    progress.dismiss();
                }

            }
        }).start();
    }

    @Override
    public void onCancel(ItemSelector itemSelector) {
        // Cancelling leaves the profile unchanged and sends nothing.
        itemSelector.dismiss();
    }

    @Override
    public void onDone(ItemSelector itemSelector, ArrayList<String> selectedValues) {
        itemSelector.dismiss();
        // The dialog closes before the upload starts. currFieldType still holds the type set when
        // this dialog was opened.
        multiValueSelectionAction(selectedValues);
    }


}
