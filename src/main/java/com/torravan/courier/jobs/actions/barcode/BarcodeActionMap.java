/*
 * Runs job actions for a scanned barcode by acting as a visitor over AJobAction. performAction
 * stores the job and the delegate, then the action dispatches back into one visit method, and only
 * pickup, signed pickup and take-over do any work. The other visits are empty, so the delegate
 * hears nothing for them. Pickup and signed pickup go through OfflineActionRequestor and report
 * success as onOfflineProcess. Take-over calls JobServices on a new thread, so its delegate
 * callbacks arrive on that thread.
 */
package com.torravan.courier.jobs.actions.barcode;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torravan.common.context.StaticContext;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.iJobVisitor;
import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.offline.OfflineActionRequestor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class BarcodeActionMap implements iJobVisitor {
    /**
     * File name under which the bundled stamp image is saved and then sent as the signature.
     */
    private static final String IMAGE_FILE_NAME = "signatureImg.jpg";
    /**
     * Set by each public performAction call; callbacks read this field when they run, not when
     * their request was started.
     */
    public AJobResponse jobResponse;
    private Context context;
    private String screenName;
    private OfflineActionRequestor requestor;
    /**
     * Replaced on each performAction call and null-checked before every callback.
     */
    public BarcodeActionMapDelegate delegate;

    public BarcodeActionMap(Context context, String screenName) {
        this.context = context;
        this.screenName = screenName;
    }

    /**
     * Both fields must be set before visiting, because every visit method and callback reads them.
     */
    public void performAction(AJobResponse barcodeJob, AJobAction action, final BarcodeActionMapDelegate delegate) {
        this.jobResponse = barcodeJob;
        this.delegate = delegate;
        // The action calls back into the matching visitWith method of this object.
        action.iJobActionVisit(this);
    }

    /**
     * Hands the action to OfflineActionRequestor. Success is reported through onOfflineProcess,
     * not onSuccess, and the requestor field is replaced on every call.
     */
    private void performAction(final AJobAction action, JSONObject requestedJson) {
        // A requestor success is reported as offline processing; no job response is passed to the
        // delegate.
        OfflineActionRequestor.OfflineJobActionMapListener listener = new OfflineActionRequestor.OfflineJobActionMapListener() {
            @Override
            public void onSuccess() {
                if (delegate != null) {
                    delegate.onOfflineProcess();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (delegate != null) {
                    delegate.onFailure(jobResponse, e);
                }
            }
        };
        requestor = new OfflineActionRequestor(context, listener);
        requestor.request(jobResponse, StaticContext.getUserId(), action, requestedJson);
    }

    private void takeOverActionInBackground() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                JobServices jobServices = new JobServices(false);
                // Of the three onSuccess overloads, only the AJobResponse one forwards, passing
                // the returned job as the new response and the stored job as the old one. A forced
                // logout reaches the delegate as an ordinary failure.
                boolean callStatus = jobServices.doActionTakeOverJob(context, jobResponse.id, screenName, new JobServices.JobServiceListeners() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(JQueryResults jQueryResults) {

                    }

                    @Override
                    public void onSuccess(AJobResponse newReplicateJobResponse) {
                        if (delegate != null) {
                            delegate.onSuccess(newReplicateJobResponse, jobResponse);
                        }
                    }

                    @Override
                    public void onFailure(final Exception exception) {
                        Log.e(exception.getMessage() + " At takeOverActionOpration() of BarcodeActionMap Class");
                        if (delegate != null) {
                            delegate.onFailure(jobResponse, exception);
                        }
                    }

                    @Override
                    public void onForceLogout(Exception e) {
                        Log.e(e.getMessage() + " At takeOverActionOpration() of BarcodeActionMap Class");
                        if (delegate != null) {
                            delegate.onFailure(jobResponse, e);
                        }

                    }

                });
                // The request could not be sent at all
                if (!callStatus) {
                    if (delegate != null) {
                        // The failure is reported with the no_internet string wrapped in a
                        // JResponseError.
                        delegate.onFailure(jobResponse, new JResponseError(context.getString(R.string.no_internet)));
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the contact name, notes and signature file through the offline requestor. This local
     * requestor is separate from the field of the same name.
     */
    private void signedPickupAction(final AJobAction action, final String name, final String notes, final File signature) {
        JobServices jobServices = new JobServices();
        // The request JSON is built from the job id, the contact name, the notes and the signature
        // file.
        JSONObject params = jobServices.getSignedPickupActionRequest(jobResponse.id, name, notes, signature);
        OfflineActionRequestor.OfflineJobActionMapListener listener = new OfflineActionRequestor.OfflineJobActionMapListener() {
            @Override
            public void onSuccess() {
                if (delegate != null) {
                    delegate.onOfflineProcess();
                }
            }

            @Override
            public void onFailure(final Exception exception) {
                Log.e(exception.getMessage() + " At pickupAction(...) of JobSignatureDialog");
                if (delegate != null) {
                    delegate.onFailure(jobResponse, exception);
                }
            }
        };
        OfflineActionRequestor requestor = new OfflineActionRequestor(context, listener);
        requestor.request(jobResponse, StaticContext.getUserId(), action, params);
    }


    /**
     * Loads the ScannedStamp.png asset and writes it as PNG into the file that ImageDownloader
     * returns for IMAGE_FILE_NAME. On an IOException it logs and returns null if the file could
     * not be obtained, otherwise the file as far as it was written.
     */
    public File getSignatureImage() {
        File imageFile = null;
        Bitmap bitmap = getBitmapFromAsset("ScannedStamp.png");
        try {
            imageFile = ImageDownloader.getImageFile(context, IMAGE_FILE_NAME);
            Utils.saveImageToFile(bitmap, Bitmap.CompressFormat.PNG, imageFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At getSignatureImage() of JobSignatureDialog module.");
        }
        return imageFile;
    }

    /**
     * If the asset cannot be opened, istr stays null and decodeStream returns null, so callers can
     * receive a null bitmap. The stream is closed only after decoding.
     */
    private Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void visitWithPickupAction(AJobAction action) {
        JobServices jobServices = new JobServices();
        // The pickup request JSON is built from the job id and screenName.
        performAction(action, jobServices.getPickupActionRequest(jobResponse.id, screenName));
    }

    @Override
    public void visitWithRedeliveryAction(AJobAction action) {

    }

    @Override
    public void visitWithRevertPickupAction(AJobAction action) {

    }

    @Override
    public void visitWithRouteAction(AJobAction action) {

    }

    @Override
    public void visitWithIgnoreAction(AJobAction action) {

    }

    @Override
    public void visitWithBoostAction(AJobAction action) {

    }

    @Override
    public void visitWithTakeAction(AJobAction action) {

    }

    @Override
    public void visitWithTakeOverAction(AJobAction action) {
        // Returns at once; the result reaches the delegate later from the background thread.
        takeOverActionInBackground();
    }

    @Override
    public void visitWithCompleteAction(AJobAction action) {

    }

    @Override
    public void visitWithRejectAction(AJobAction action) {

    }

    @Override
    public void visitWithCancelAction(AJobAction action) {

    }

    @Override
    public void visitWithAssignAction(AJobAction action) {

    }

    @Override
    public void visitWithAssignNetworkAction(AJobAction action) {

    }

    @Override
    public void visitWithForceCompleteAction(AJobAction action) {

    }

    @Override
    public void visitWithSignedPickupAction(AJobAction action) {
        // The pickup contact name is used as the name, screenName as the notes, and the stamp
        // image as the signature. jobResponse.pickup must be non-null here.
        signedPickupAction(action, jobResponse.pickup.getContactName(), screenName, getSignatureImage());
    }

    @Override
    public void visitWithForcePickupAction(AJobAction action) {

    }

    @Override
    public void visitWithMakePaymentAction(AJobAction jobAction) {
    }


    /**
     * onSuccess comes only from take-over, with the new job first and the previous job second.
     * onOfflineProcess comes only from the requestor paths, and onFailure can come from either.
     */
    public interface BarcodeActionMapDelegate {
        void onSuccess(AJobResponse jobResponse, AJobResponse oldResponse);

        void onFailure(AJobResponse response, Exception exception);

        void onOfflineProcess();
    }
}
