/*
 * Runs one page of a task flow that records a recipient's signature, name and notes and, for
 * photo-sign tasks, a front-camera photo taken when the signer lifts the pen. The host passes the
 * task through setTaskInfo before the view is built. onCreateView then fills the views from that
 * ATaskTakeSignature, and each edit is written back to the same object before notifyTaskUpdated
 * tells the registered listener. Page visibility and onResume/onPause decide when the camera
 * preview opens and closes, and isPreviewFailed carries a deferred setup from one to the other.
 * The camera is opened on a worker thread and attached to the view on the main thread through the
 * Handler.
 */
package com.torravan.courier.jobs.completetask.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.customwidget.CameraPreview;
import com.torravan.common.dialogs.NotesDialog;
import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.model.completetasks.ATaskTakeSignature;
import com.torravan.common.permission.PermissionRequestor;
import com.torravan.common.signature.SignatureView;
import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.confirmparcel.PackagesInfoDialogFragment;
import com.torravan.courier.jobs.signature.JobSignatureDialog;

import java.io.File;

import org.apache.commons.lang3.text.WordUtils;

public class SignTaskFragment extends TaskFragment implements SignatureView.SignatureViewListener,
        NotesDialog.NoteDialogListener {
    /**
     * Set only when setTaskInfo receives an ATaskTakeSignature; while it is null, every method
     * that checks it does nothing.
     */
    private ATaskTakeSignature signTaskInfo;

    public JobSignatureDialog.JobSignatureDialogListener delegate;
    public boolean doneJobStatus;

    // Views
    private EditText customerName;
    private TextView customerNotes;
    private RelativeLayout ackLayout;
    private TextView ackText;
    private SignatureView signView;
    private View signTranslucentView;
    private TextView signHint, screenInfo;
    private ImageView custImgPreview;
    private Button clear;

    // Camera Layout
    private Camera mCamera;
    private CameraPreview mPreview;
    private FrameLayout cameraLayout;
    /**
     * Created in onCreateView, so runnables posted to it from the camera thread or the picture
     * callback run on the main thread; it must exist before cameraRequest runs.
     */
    private Handler handler;

    /**
     * Overlay shown while the camera is opening so the signing area can't be used; toggled only
     * through enableDisableSignContent.
     */
    private View disableSignContent;

     // Capturing Photo.
    private boolean capturingPhoto;

    // Set when the page became visible before it was resumed, or a pause closed the preview; the camera preview is then set up in onResume().
    private boolean isPreviewFailed;
    /**
     * Views are looked up first because setTaskDefaults, setupUIComponents and initializeListeners
     * all use them, and setupUIComponents also needs job to be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sign_task_fragment, container, false);

        customerName = (EditText) rootView.findViewById(R.id.recipient_name);
        customerNotes = (TextView) rootView.findViewById(R.id.notes);
        signHint = (TextView) rootView.findViewById(R.id.sign_hint);
        screenInfo = (TextView) rootView.findViewById(R.id.screen_info);

        signTranslucentView = rootView.findViewById(R.id.sign_translucent_view);

        signView = (SignatureView) rootView.findViewById(R.id.sign_view);
        custImgPreview = (ImageView) rootView.findViewById(R.id.customer_image_preview);

        clear = (Button) rootView.findViewById(R.id.clear);

        ackLayout = (RelativeLayout) rootView.findViewById(R.id.ack_layout);
        ackText = (TextView) rootView.findViewById(R.id.ack_text);

        cameraLayout = (FrameLayout) rootView.findViewById(R.id.camera_preview);

        disableSignContent = rootView.findViewById(R.id.disable_sign_content);

        handler = new Handler();

        setTaskDefaults();
        setupUIComponents();
        initializeListeners();

        hideKeyboard();
        return rootView;
    }

    /**
     * A pager can call this before the fragment is resumed. In that case only the flag is set and
     * onResume opens the camera, so a page shown first opens its preview once it resumes. Hiding a
     * resumed page closes the keyboard and frees the camera.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                trySetupCameraPreview();
            } else {
                isPreviewFailed = true;
            }
        } else {
            if (isResumed()) {
                hideKeyboard();
                tryReleaseCameraPreview();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPreviewFailed) {
            trySetupCameraPreview();
            // Cleared after the deferred setup; onPause sets it again when it releases an open preview.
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

    /**
     * Releases the camera again in case the fragment is destroyed without a matching pause
     * release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        tryReleaseCameraPreview();
    }

    /**
     * Records on the task whether the device has a front camera.
     */
    private void setTaskDefaults() {
        if (signTaskInfo != null) {
            signTaskInfo.setFrontCameraStatus(Utils.hasFrontCamera(getActivity()));
        }
    }

    /**
     * The preview opens only for photo-sign tasks that have no photo yet; after a capture it stays
     * closed until Clear sets the photo back to null.
     */
    private void trySetupCameraPreview() {
        if (signTaskInfo != null && signTaskInfo.isPhotoSign() && signTaskInfo.getCustomerImg() == null) {
            tryToOpenCamera();
        }
    }

    /**
     * Decodes the saved photo file into the preview and stretches it with FIT_XY.
     */
    private void trySetupCustomerImage() {
        if (signTaskInfo != null && signTaskInfo.getCustomerImg() != null) {
            custImgPreview.setImageBitmap(BitmapFactory.decodeFile(signTaskInfo.getCustomerImg().getAbsolutePath()));
            custImgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * The preview is blanked and centred before the checks, so an old photo is not left showing.
     * Nothing opens without a front camera or while a preview is already attached, and a denied
     * permission leaves the preview closed.
     */
    private void tryToOpenCamera() {
        custImgPreview.setImageResource(android.R.color.transparent);
        custImgPreview.setScaleType(ImageView.ScaleType.CENTER);
        if (Utils.hasFrontCamera(getActivity()) && !isCameraInPreviewMode()) {
            requestCameraPermission(new PermissionRequestor.PermissionRequestorListener() {
                @Override
                public void onPermissionGranted() {
                    cameraRequest();
                }

                @Override
                public void onPermissionDenied() {}
            });
        }
    }

    /**
     * Shows the overlay and signals the start of a view update, then frees any held camera before
     * opening a new one. Camera.open runs on a new thread, and its result is handed back to the
     * main thread 100 ms later through the handler.
     */
    private void cameraRequest() {
        enableDisableSignContent(true);

        notifyViewUpdateBegin();
        tryReleaseCameraPreview();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Camera camera = getCameraInstance();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the page was paused or hidden while the camera was opening, the
                        // camera is released instead of attached. The flag is set only when the
                        // page is still visible, so onResume retries. This exit and the normal
                        // path both hide the overlay and call notifyViewUpdateEnd to pair with the
                        // earlier begin call.
                        if (!isResumed() || !getUserVisibleHint()) {
                            if (camera != null) {
                                // Paused while opening; onResume opens it again if visible.
                                if (getUserVisibleHint()) {
                                    isPreviewFailed = true;
                                }
                                camera.release();
                            }
                            enableDisableSignContent(false);
                            notifyViewUpdateEnd();
                            return;
                        }
                        // A null camera means opening failed: a toast is shown and the layout
                        // stays GONE.
                        mCamera = camera;
                        if (mCamera != null) {
                            mPreview = new CameraPreview(getActivity(), mCamera, cameraLayout);
                            cameraLayout.setVisibility(View.VISIBLE);
                            cameraLayout.addView(mPreview);

                            custImgPreview.setImageResource(R.drawable.icon_frame);
                        } else {
                            Utils.showToast(getActivity(), "Front Camera Not Avaialble", Toast.LENGTH_SHORT);
                        }

                        enableDisableSignContent(false);
                        notifyViewUpdateEnd();
                    }
                }, 100);
            }
        }).start();
    }

    /**
     * Can be called repeatedly. It clears capturingPhoto, so a capture cut short by a release does
     * not block Clear or later captures.
     */
    private void tryReleaseCameraPreview() {
        Log.i(TAG, "Sign Camera Preview Released");
        if (mPreview != null) {
            cameraLayout.removeView(mPreview);
            mPreview = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        cameraLayout.setVisibility(View.GONE);
        capturingPhoto = false;
    }

    /**
     * Counts as previewing only when both a preview view and a camera are held.
     */
    private boolean isCameraInPreviewMode() {
        return mPreview != null && mCamera != null;
    }

    /**
     * The base class keeps the generic task, while the signature-specific fields are enabled only
     * for ATaskTakeSignature.
     */
    @Override
    public void setTaskInfo(ATask taskInfo) {
        super.setTaskInfo(taskInfo);
        if (taskInfo instanceof ATaskTakeSignature) {
            signTaskInfo = (ATaskTakeSignature) taskInfo;
        }
    }

    /**
     * A missing name defaults to the capitalised contact name of the job's last drop-off and is
     * stored on the task, so the acknowledgement and later edits start from it. A previously saved
     * signature file is decoded back into the pad when the page is rebuilt.
     */
    private void setupUIComponents() {
        if (signTaskInfo != null) {
            if (signTaskInfo.getCustomerName() == null) {
                signTaskInfo.setCustomerName(WordUtils.capitalize(job.lastDropOff.dropOff.getContactName()));
            }

            customerName.setText(signTaskInfo.getCustomerName());
            customerNotes.setText(signTaskInfo.getNotes());

            signView.setCommandColor(Color.WHITE);

            Utils.setViewOpacity(signTranslucentView, 0.5f);

            signHint.setText(signTaskInfo.title);
            screenInfo.setText(signTaskInfo.description);
            updateAckText(signTaskInfo.getCustomerName(), signTaskInfo.disclaimer);

            trySetupCustomerImage();

            File file = signTaskInfo.getSignatureImg();
            if (file != null) {
                signView.setSourceBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }

        // Runs even without a task, so the overlay starts hidden.
        enableDisableSignContent(false);
    }

    /**
     * Posted to the view, so it can be called from any thread and the visibility change happens on
     * the main thread in call order.
     */
    private void enableDisableSignContent(final boolean status) {
        disableSignContent.post(new Runnable() {
            @Override
            public void run() {
                disableSignContent.setVisibility(status ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void hideKeyboard() {
        Utils.SoftKeyboard(getActivity(), customerName, false);
    }

    /**
     * An empty or null disclaimer falls back to the built-in acknowledgement, formatted with the
     * name and the parcel count. For example, 3 parcels picks multi_parcel_ack_msg with (name, 3),
     * and 1 picks single_parcel_ack_msg. Html.fromHtml renders the markup in that string.
     */
    private void updateAckText(String name, String disclaimer) {
        if (disclaimer == null || disclaimer.equalsIgnoreCase("")) {
            ackText.setText(Html.fromHtml(getString((job.totalParcels > 1)? R.string.multi_parcel_ack_msg : R.string.single_parcel_ack_msg, name, job.totalParcels)));
        } else {
            ackText.setText(disclaimer);
        }
    }

    /**
     * Returns null when nothing is drawn or saving fails. It always writes the same file name in
     * the job's cache, so each call replaces the previous signature image.
     */
    public File getSignatureImage() {
        File imageFile = null;
        if (signView.hasSignature()) {
            try {
                imageFile = cache.getImageFile(getActivity(), "IMG_CUSTOMER_SIGN.png");
                Utils.saveImageToFile(signView.getBitmap(), Bitmap.CompressFormat.PNG, imageFile);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At getSignatureImage() of JobSignatureDialog module.");
                imageFile = null;
            }
        }
        return imageFile;
    }

    /**
     * The flag keeps a second takePicture from starting while one is pending, and it stays set
     * until tryReleaseCameraPreview clears it after the photo is shown. The photo is saved,
     * resized and stored on the task even if saving returned null. View work is then posted to the
     * handler. Without a task the flag is simply cleared and the preview stays open.
     */
    private void capturePhoto() {
        if (mCamera != null && !capturingPhoto) {
            capturingPhoto = true;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] buffer, Camera camera) {
                    if (signTaskInfo != null) {

                        File customerImg = getPhoto(buffer, "IMG_CUSTOMER.jpg");
                        if (customerImg != null)
                            ImageDownloader.aspectResizeImageOperation(getActivity(), Uri.fromFile(customerImg));
                        signTaskInfo.setCustomerImg(customerImg);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                trySetupCustomerImage();
                                tryReleaseCameraPreview();

                                notifyTaskUpdated();
                            }
                        });
                    } else {
                        capturingPhoto = false;
                    }
                }
            });
        }
    }

    /**
     * Clear is ignored while a photo is being captured, so the photo being saved is not wiped.
     * Otherwise it drops both images and reopens the camera for photo-sign tasks.
     */
    private void initializeListeners() {
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!capturingPhoto) {
                    signView.clear();
                    if (signTaskInfo != null) {
                        signTaskInfo.setSignatureImg(null);
                        signTaskInfo.setCustomerImg(null);

                        trySetupCameraPreview();

                        notifyTaskUpdated();
                    }
                }
            }
        });

        customerNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show notes dialog
                new NotesDialog(getActivity(), customerNotes.getText().toString(), SignTaskFragment.this).show();
            }
        });

        ackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the parcel details dialog for the current job.
                PackagesInfoDialogFragment dialogFragment = new PackagesInfoDialogFragment();
                dialogFragment.job = job;
                dialogFragment.show(getChildFragmentManager(), null);
            }
        });

        customerName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only text changed while the field has focus, that is typed by the user, is
                // written to the task and refreshes the acknowledgement.
                if (signTaskInfo != null && customerName.hasFocus()) {
                    String custName = s.toString();
                    String disclaimer = signTaskInfo.disclaimer;

                    signTaskInfo.setCustomerName(custName);

                    updateAckText(custName, disclaimer);

                    notifyTaskUpdated();
                }
            }
        });
        // Stroke start and end on the pad call startSignature and endSignature.
        signView.setSignatureListener(this);
    }

    /**
     * Each lifted stroke asks for a photo first, then saves the signature again. The photo arrives
     * later and sends its own notifyTaskUpdated from the handler.
     */
    @Override
    public void endSignature() {
        if (signTaskInfo != null) {
            capturePhoto();
            signTaskInfo.setSignatureImg(getSignatureImage());
            notifyTaskUpdated();
        }
    }

    @Override
    public void startSignature() {
        Log.d(TAG, "Start Signature");
        // Hides the keyboard so it does not cover the pad while signing.
        Utils.SoftKeyboard(getActivity(), customerName, false);
    }

    @Override
    public void onCancel() {}

    /**
     * Shows the edited note and stores it on the task.
     */
    @Override
    public void onDone(String note) {
        customerNotes.setText(note);

        if (signTaskInfo != null) {
            signTaskInfo.setNotes(note);
        }
    }
}
