/*
 * Drives a payment-collection page where the driver signs on screen, and for tasks that ask for a
 * photo signature, the front camera takes a photo when signing ends. setTaskInfo must run before
 * onCreateView, because view setup reads the task to fill the amount, notes, title and any saved
 * signature. The camera opens only while the page is both resumed and visible. isPreviewFailed
 * carries a deferred open into the next onResume, and the camera is released on pause, hide and
 * destroy. The camera is opened on a worker thread and handed back through handler, and
 * endSignature stores the signature PNG and the driver photo on the task before calling
 * notifyTaskUpdated.
 */
package com.torravan.courier.jobs.completetask.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.context.StaticContext;
import com.torravan.common.customwidget.CameraPreview;
import com.torravan.common.dialogs.NotesDialog;
import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.model.completetasks.ATaskCollectCOD;
import com.torravan.common.permission.PermissionRequestor;
import com.torravan.common.signature.SignatureView;
import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.confirmparcel.PackagesInfoDialogFragment;

import java.io.File;

public class CODTaskFragment extends TaskFragment implements SignatureView.SignatureViewListener,
        NotesDialog.NoteDialogListener {

    private SignatureView signView;
    private ImageView driverImgPreview;
    private Button clear;

    private RelativeLayout ackLayout;

    private FrameLayout cameraLayout;
    private TextView customerNotes, screenInfo, amountTxt, signHint, ackText;
    private View disableSignContent, signTranslucentView;


    /**
     * Set only when setTaskInfo receives an ATaskCollectCOD; while it is null, the COD-specific
     * steps (notes, amount, signature restore, camera, photo storage) are skipped.
     */
    private ATaskCollectCOD codTaskInfo;


    /* ************************************************ */
    // Camera Variables
    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * Created in onCreateView on the main thread, so runnables posted from the camera worker
     * thread and from the picture callback run back on the main thread, where views may be
     * touched.
     */
    private Handler handler;
    /**
     * True from the start of takePicture until tryReleaseCameraPreview resets it, or until the
     * callback finds no task; meanwhile it blocks a second capture and the Clear button.
     */
    private boolean capturingPhoto;
    /**
     * Marks a camera open that was put off until the next onResume: set when the page becomes
     * visible before it is resumed, when onPause releases a live preview, or when an open finishes
     * while paused but still visible.
     */
    private boolean isPreviewFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cod_task_fragment, container, false);
        screenInfo = (TextView) rootView.findViewById(R.id.screen_info);
        amountTxt = (TextView) rootView.findViewById(R.id.amount_txt);
        signHint = (TextView) rootView.findViewById(R.id.sign_hint);
        signTranslucentView = rootView.findViewById(R.id.sign_translucent_view);
        signView = (SignatureView) rootView.findViewById(R.id.sign_view);
        driverImgPreview = (ImageView) rootView.findViewById(R.id.customer_image_preview);
        clear = (Button) rootView.findViewById(R.id.clear);

        ackLayout = (RelativeLayout) rootView.findViewById(R.id.ack_layout);
        ackText = (TextView) rootView.findViewById(R.id.ack_text);

        cameraLayout = (FrameLayout) rootView.findViewById(R.id.camera_preview);
        customerNotes = (TextView) rootView.findViewById(R.id.notes);

        disableSignContent = rootView.findViewById(R.id.disable_sign_content);

        handler = new Handler();

        // Both calls read the task, so setTaskInfo must already have run; setupUIComponents also
        // reads taskInfo without a null check.
        setTaskDefaults();

        setupUIComponents();

        initializeListeners();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible and resumed opens the camera now; visible but not yet resumed defers the open to
        // onResume through isPreviewFailed; hidden while resumed releases the camera.
        if (isVisibleToUser) {
            if (this.isResumed()) {
                trySetupCameraPreview();
            } else {
                isPreviewFailed = true;
            }
        } else {
            if (this.isResumed()) {
                tryReleaseCameraPreview();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the deferred open from setUserVisibleHint or onPause once, then clears the flag.
        if (isPreviewFailed) {
            trySetupCameraPreview();
            isPreviewFailed = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A held camera is released while paused, and onResume opens it again.
        if (isCameraInPreviewMode()) {
            isPreviewFailed = true;
        }
        tryReleaseCameraPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera is released here, in onPause and when the page is hidden.
        tryReleaseCameraPreview();
    }

    @Override
    public void setTaskInfo(ATask taskInfo) {
        super.setTaskInfo(taskInfo);
        if (taskInfo instanceof ATaskCollectCOD) {
            codTaskInfo = (ATaskCollectCOD) taskInfo;
        }
    }

    private void setTaskDefaults() {
        if (codTaskInfo != null) {
            // Records on the task whether the device has a front camera, checked once when the
            // view is created.
            codTaskInfo.setFrontCameraStatus(Utils.hasFrontCamera(getActivity()));
        }
    }

    private void setupUIComponents() {
        // The generic description is shown first; for a COD task it is replaced a few lines below
        // by codTaskInfo.description.
        screenInfo.setText(taskInfo.description);
        if (codTaskInfo != null) {
            customerNotes.setText(codTaskInfo.getNotes());
            amountTxt.setText(codTaskInfo.getCollection().priceWithDenotation());
            signHint.setText(codTaskInfo.title);
            screenInfo.setText(codTaskInfo.description);

            // A signature already saved on the task is redrawn from its PNG file, so the driver
            // does not have to sign again.
            File signFile = codTaskInfo.getSignatureImg();
            if (signFile != null) {
                signView.setSourceBitmap(
                        BitmapFactory.decodeFile(signFile.getAbsolutePath()));
            }

        }

        // Shows a driver photo already on the task in place of the live camera.
        trySetupDriverImage();

        signView.setCommandColor(Color.WHITE);
        Utils.setViewOpacity(signTranslucentView, 0.5f);

        if (StaticContext.getLoggedInUserDetail() != null) {
            updateAckText(StaticContext.getLoggedInUserDetail().getCompleteName());
        }
        enableDisableSignContent(false);//hiding the sign content by default
    }

    private void enableDisableSignContent(final boolean status) {
        // Posted to the view's queue, so the change lands after work already queued. true shows
        // the overlay that covers the signature area, and false removes it.
        disableSignContent.post(new Runnable() {
            @Override
            public void run() {
                disableSignContent.setVisibility(status ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void updateAckText(String name) {
        // Fills the acknowledgement string with the driver's name and the job's COD amount and
        // renders it as HTML; the amount here comes from job.amountCOD, while amountTxt shows
        // codTaskInfo's collection.
        ackText.setText(Html.fromHtml(getString(R.string.cod_ack_msg, name, job.amountCOD.priceWithDenotation())));
    }

    @Override
    protected boolean canAutoNavigate() {
        return false;
    }

    private void initializeListeners() {
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a photo is being captured. Clearing drops both the signature and
                // the photo, so for photo-sign tasks the camera opens again for a fresh pair.
                if (!capturingPhoto) {
                    signView.clear();
                    if (codTaskInfo != null) {
                        codTaskInfo.setSignatureImg(null);
                        codTaskInfo.setDriverImg(null);
                        trySetupCameraPreview();
                        notifyTaskUpdated();
                    }
                }
            }
        });

        ackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the current job's package details in a child dialog.
                PackagesInfoDialogFragment dialogFragment = new PackagesInfoDialogFragment();
                dialogFragment.job = job;
                dialogFragment.show(getChildFragmentManager(), null);
            }
        });

        customerNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the notes starting from the text on screen; onDone writes the result back,
                // and onCancel keeps the old notes.
                NotesDialog notesDialog = new NotesDialog(getActivity(),
                        customerNotes.getText().toString(),
                        CODTaskFragment.this);
                notesDialog.show();
            }
        });

        // endSignature is the hook that stores the signature and triggers the photo.
        signView.setSignatureListener(this);

    }

    private void trySetupCameraPreview() {
        // Opens only for photo-sign tasks that have no driver photo yet; once a photo is stored,
        // the camera stays closed until Clear removes it.
        if (codTaskInfo != null && codTaskInfo.isPhotoSign()
                && codTaskInfo.getDriverImg() == null) {
            tryToOpenCamera();
        }
    }

    private void trySetupDriverImage() {
        if (codTaskInfo != null && codTaskInfo.getDriverImg() != null) {
            driverImgPreview.setImageBitmap(BitmapFactory.decodeFile(codTaskInfo.getDriverImg().getAbsolutePath()));
            driverImgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    ///////////////////////////////////////////////////////////////
    ///////////////Camera Code ///////////////////////////////////
    ///////////////////////////////////////////////////////////////

    private void tryToOpenCamera() {
        // Blanks the preview image before any open attempt, even when there is no front camera or
        // a preview is already running.
        driverImgPreview.setImageResource(android.R.color.transparent);
        driverImgPreview.setScaleType(ImageView.ScaleType.CENTER);

        // Skips devices without a front camera, as well as an already running preview; a denied
        // permission leaves the camera closed, and nothing here retries.
        if (Utils.hasFrontCamera(getActivity()) && !isCameraInPreviewMode()) {
            requestCameraPermission(new PermissionRequestor.PermissionRequestorListener() {

                @Override
                public void onPermissionGranted() {
                    cameraRequest();
                }

                @Override
                public void onPermissionDenied() {

                }
            });

        }
    }

    private void cameraRequest() {
        // The overlay and notifyViewUpdateBegin stay in effect until the posted runnable below
        // hides the overlay and calls notifyViewUpdateEnd, which it does in every branch.
        enableDisableSignContent(true);
        notifyViewUpdateBegin();

        // Frees any camera still held before a new one is opened.
        tryReleaseCameraPreview();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // getCameraInstance runs on a worker thread because opening the camera can block;
                // its result is handed to the main thread through handler after 100 ms.
                final Camera camera = getCameraInstance();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The page may have been paused or hidden during the open. If the user
                        // swipes away, getUserVisibleHint is false, so the camera is released
                        // without setting the flag. If the page was only paused while still
                        // visible, the flag makes onResume retry.
                        if (camera != null && (!isResumed() || !getUserVisibleHint())) {
                            // Paused or hidden while opening; onResume opens it again if visible.
                            if (getUserVisibleHint()) {
                                isPreviewFailed = true;
                            }
                            camera.release();
                        } else if (camera != null) {
                            mCamera = camera;
                            // Create our Preview view and set it as the content of our
                            // activity.
                            mPreview = new CameraPreview(getActivity(), mCamera, cameraLayout);

                            cameraLayout.setVisibility(View.VISIBLE);
                            cameraLayout.addView(mPreview);
                            // Replaces the blank image with the frame drawable while the live
                            // preview shows.
                            driverImgPreview.setImageResource(R.drawable.icon_frame);
                        } else if (getActivity() != null) {
                            // A null camera means the open failed; the toast is skipped when the
                            // fragment is no longer attached.
                            Utils.showToast(getActivity(), "Front Camera Not available.", Toast.LENGTH_SHORT);
                        }
                        enableDisableSignContent(false);
                        notifyViewUpdateEnd();
                    }
                }, 100);

            }
        }).start();

    }

    private void capturePhoto() {
        // Takes at most one picture per preview: it needs an open camera and no capture already in
        // progress.
        if (mCamera != null && !capturingPhoto) {
            capturingPhoto = true;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] imgBytes, Camera camera) {
                    if (codTaskInfo != null) {
                        // Writes the JPEG bytes to IMG_DRIVER.jpg and resizes that file through
                        // ImageDownloader when it was written; a null file still replaces the
                        // task's driver photo with null.
                        File driverImg = getPhoto(imgBytes, "IMG_DRIVER.jpg");
                        if (driverImg != null)
                            ImageDownloader.aspectResizeImageOperation(getActivity(), Uri.fromFile(driverImg));
                        codTaskInfo.setDriverImg(driverImg);
                        // Showing the photo and releasing the camera run on the main thread; the
                        // release also resets capturingPhoto, so the next capture is possible only
                        // after this runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                trySetupDriverImage();
                                tryReleaseCameraPreview();
                                notifyTaskUpdated();
                            }
                        });

                    } else {
                        // With no task to store the photo on, the flag is reset so a later capture
                        // can start.
                        capturingPhoto = false;
                    }

                }
            });
        }
    }

    private void tryReleaseCameraPreview() {
        Log.i("ash_tasks", "COD Camera Preview Released");
        // Each step checks for null, so this can run when nothing is open. It is called on pause,
        // destroy and hide, before each open and after each capture.
        if (mPreview != null) {
            cameraLayout.removeView(mPreview);
            mPreview = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        cameraLayout.setVisibility(View.GONE);
        // Resetting here ends any capture, so Clear responds again.
        capturingPhoto = false;
    }

    private boolean isCameraInPreviewMode() {
        // True only when both the preview view and the camera are held, which is set up only in
        // cameraRequest's success branch.
        return mPreview != null && mCamera != null;
    }

    public File getSignatureImage() {
        File saveSignFile = null;

        // Returns null when nothing is drawn or the save fails; each save overwrites the same
        // IMG_DRIVER_SIGN.png in the cache.
        if (signView.hasSignature()) {
            try {
                saveSignFile = cache.getImageFile(getActivity(), "IMG_DRIVER_SIGN.png");
                Utils.saveImageToFile(signView.getBitmap(), Bitmap.CompressFormat.PNG, saveSignFile);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ash_tasks", e.getMessage() + "At getSignatureImage() of CODTaskFragment.");
                saveSignFile = null;
            }
        }
        return saveSignFile;
    }

    @Override
    public void startSignature() {
    }

    @Override
    public void endSignature() {
        // The photo capture starts first but finishes asynchronously, so the signature is stored
        // and notifyTaskUpdated fires before the photo arrives; the picture callback notifies
        // again later.
        if (codTaskInfo != null) {
            capturePhoto();
            codTaskInfo.setSignatureImg(getSignatureImage());
            notifyTaskUpdated();
        }
    }

    /**
     * Cancelling the notes dialog leaves the notes unchanged.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onDone(String notes) {
        // Keeps the text on screen and the task's notes in step.
        customerNotes.setText(notes);
        if (codTaskInfo != null) {
            codTaskInfo.setNotes(notes);
        }
    }
}
