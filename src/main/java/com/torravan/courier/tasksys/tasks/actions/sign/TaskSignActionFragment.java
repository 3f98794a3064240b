/*
 * Runs a sign action: the recipient's name, notes and drawn signature are kept in the
 * ATaskSignAction model, and for photo-sign actions a front-camera preview is shown so a picture
 * of the recipient is taken when signing ends. The camera is open only while the fragment is both
 * resumed and visible. setUserVisibleHint, onResume and onPause coordinate this through
 * isPreviewFailed, and tryReleaseCameraPreview undoes every open. Opening runs on a worker thread,
 * and the result is attached 100 ms later through the handler on the UI thread. Finishing a
 * signature saves it as a PNG and may start a one-second auto-advance timer, and submission sends
 * the model through TSOfflineActionRequestor.
 */
package com.torravan.courier.tasksys.tasks.actions.sign;

import android.Manifest;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import com.torravan.common.lazyloader.FileCache;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskSignAction;
import com.torravan.common.permission.PermissionRequestor;
import com.torravan.common.signature.SignatureView;
import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionRequestor;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

public class TaskSignActionFragment extends TSBaseActionFragment implements
        SignatureView.SignatureViewListener, NotesDialog.NoteDialogListener {

    //ui components
    private EditText customerName;
    private TextView customerNotes, signHint, screenInfo;
    /**
     * disableSignContent is shown over the signing area while a camera open is pending and hidden
     * when that attempt completes.
     */
    private View signTranslucentView, disableSignContent;
    private SignatureView signView;
    private ImageView custImgPreview;
    private Button clear;
    private TextView ackText;
    private RelativeLayout ackLayout;
    //fields
    private ATaskSignAction signAction;
    /**
     * Uses the same folder scheme as the photo action: the first task's id, then the action title.
     */
    private FileCache cache;
    //camera fields
    private CameraPreview mPreview;
    /**
     * mPreview and mCamera are set together when a preview opens and cleared together on release;
     * both non-null means preview mode.
     */
    private Camera mCamera;
    private FrameLayout cameraLayout;
    /**
     * capturingPhoto blocks overlapping captures and the Clear button while a picture is in
     * flight. isPreviewFailed records that the page became visible before it was resumed, or that
     * a pause closed the preview, so onResume opens the camera then.
     */
    private boolean capturingPhoto, isPreviewFailed;
    /**
     * Pending auto-advance after a signature; it is null when none is scheduled or after
     * stopAutoNavTimer.
     */
    private Timer timer;
    /**
     * Created in onCreateView, which runs on the UI thread, so runnables posted to it run there.
     */
    private Handler handler;

    /**
     * Request code passed to PermissionRequestor for the camera permission.
     */
    protected static final int CAMERA_FEATURE_REQ = 201;
    protected static final String TAG = "task_sys";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // signAction must already be set through setTaskAction, since its title names the cache
        // folder.
        cache = new FileCache("Media/Tasks/" + combinedTask.getFirstTask().id + "/" + signAction.title, getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ts_view_action_sign, container, false);

        customerName = (EditText) rootView.findViewById(R.id.recipient_name);
        customerNotes = (TextView) rootView.findViewById(R.id.notes);
        signHint = (TextView) rootView.findViewById(R.id.sign_hint);
        screenInfo = (TextView) rootView.findViewById(R.id.screen_info);
        signTranslucentView = rootView.findViewById(R.id.sign_translucent_view);
        signView = (SignatureView) rootView.findViewById(R.id.sign_view);
        custImgPreview = (ImageView) rootView.findViewById(R.id.customer_image_preview);
        clear = (Button) rootView.findViewById(R.id.clear);
        ackText = (TextView) rootView.findViewById(R.id.ack_text);
        ackLayout = (RelativeLayout) rootView.findViewById(R.id.ack_layout);

        cameraLayout = (FrameLayout) rootView.findViewById(R.id.camera_preview);
        disableSignContent = rootView.findViewById(R.id.disable_sign_content);

        handler = new Handler();

        setTaskDefaults();
        setupUIComponents();
        initializeListeners();
        hideKeyboard();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Only a resumed fragment opens the camera; a page that becomes visible before it is
            // resumed sets the flag, and onResume opens the camera instead.
            if(isResumed()){
                trySetupCameraPreview();
            }else{
                isPreviewFailed=true;
            }
        }else if(isResumed()){
            hideKeyboard();
            // Leaving the page closes the keyboard and frees the camera while the fragment stays
            // resumed.
            tryReleaseCameraPreview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the attempt, so each early visibility or pause leads to one
        // reopen.
        if(isPreviewFailed){
            trySetupCameraPreview();
            isPreviewFailed=false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A preview closed here is opened again in onResume.
        if (isCameraInPreviewMode()) isPreviewFailed = true;
        tryReleaseCameraPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeating the release is harmless, because each field is checked before it is freed.
        tryReleaseCameraPreview();
    }

    private void setTaskDefaults() {
        // Records on the model whether the device has a front camera.
        signAction.setFrontCameraStatus(Utils.hasFrontCamera(getActivity()));
    }

    private void trySetupCameraPreview(){
        // Only photo-sign actions without a customer picture open the camera; once a picture
        // exists, the preview stays closed until Clear removes it.
        if (signAction != null && signAction.isPhotoSign()) {
            if (signAction.getCustomerImg() == null) {
                tryToOpenCamera();
            }
        }
    }

    private void trySetupCustomerImage() {
        if (signAction != null && signAction.getCustomerImg() != null) {
            // Decodes the saved picture and stretches it to fill the preview view.
            custImgPreview.setImageBitmap(BitmapFactory.decodeFile(signAction.getCustomerImg().getAbsolutePath()));
            custImgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private void tryToOpenCamera(){
        // The preview image is blanked before the camera opens, so an old picture is not left
        // showing.
        custImgPreview.setImageResource(android.R.color.transparent);
        custImgPreview.setScaleType(ImageView.ScaleType.CENTER);

        // Skipped when there is no front camera or a preview is already open.
        if(Utils.hasFrontCamera(getActivity()) && !isCameraInPreviewMode()){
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

    private void cameraRequest(){
        // The overlay blocks signing and the base fragment is told an update begins; the posted
        // runnable below undoes both on every path.
        enableDisableSignContent(true);
        notifyViewUpdateBegin();
        // Any earlier camera is freed first, since Camera.open fails while another instance holds
        // the same camera.
        tryReleaseCameraPreview();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Camera.open can block, so it runs off the UI thread; null means opening failed.
                final Camera camera = getCameraInstance();
                // The result is applied on the UI thread 100 ms later, by which time the page may
                // have been paused or swiped away.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A camera that arrives after the fragment stopped being resumed or
                        // visible is released instead of shown.
                        if (camera != null && (!isResumed() || !getUserVisibleHint())) {
                            camera.release();
                            // When only a pause stopped it, onResume opens the camera again.
                            if (getUserVisibleHint()) isPreviewFailed = true;
                        } else if (camera != null) {
                            mCamera = camera;
                            // The preview is added to cameraLayout, and the frame icon is drawn
                            // over it in the image view.
                            mPreview = new CameraPreview(getActivity(), mCamera, cameraLayout);
                            cameraLayout.setVisibility(View.VISIBLE);
                            cameraLayout.addView(mPreview);
                            custImgPreview.setImageResource(R.drawable.icon_frame);
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.front_camera_not_available), Toast.LENGTH_SHORT);
                        }

                        enableDisableSignContent(false);
                        notifyViewUpdateEnd();
                    }
                }, 100);
            }
        }).start();
    }


    /**
     * Can be called repeatedly. Resetting capturingPhoto here is what unblocks Clear and further
     * captures once a picture has been handled.
     */
    private void tryReleaseCameraPreview(){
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

    private boolean isCameraInPreviewMode(){
        return mPreview!= null && mCamera != null;
    }


    private void setupUIComponents() {
        notifyTaskUpdated();
        // When no name is set yet, it is taken from the task's target resource,
        // title-cased, e.g. "front desk" becomes "Front Desk".
        if (signAction.getCustomerName() == null || signAction.getCustomerName().isEmpty())
            signAction.setCustomerName(WordUtils.capitalize(combinedTask.getFirstTask().targetResource.name));
        // Fills the name field after any default was applied, so the field and the model agree.
        customerName.setText(signAction.getCustomerName());
        customerNotes.setText(signAction.getNotes());
        signView.setCommandColor(Color.WHITE);
        Utils.setViewOpacity(signTranslucentView, 0.5f);
        signHint.setText(signAction.signPlaceHolder);
        screenInfo.setText(signAction.description);

        // An empty acknowledgment text hides its layout; otherwise the text is shown.
        if(signAction.acknowledgmentText.isEmpty()){
            ackLayout.setVisibility(View.GONE);
        }else{
            ackText.setText(signAction.acknowledgmentText);
        }

        trySetupCustomerImage();

        // A signature saved earlier is redrawn from its file, so a rebuilt view keeps it.
        File signFile = signAction.getSignatureImg();
        if (signFile != null)
            signView.setSourceBitmap(BitmapFactory.decodeFile(signFile.getAbsolutePath()));

        // The fragment starts with the blocking overlay hidden.
        enableDisableSignContent(false);
    }

    private void enableDisableSignContent(final boolean status){
        // The change is posted to the view's queue, so it runs on the UI thread whichever thread
        // calls this.
        disableSignContent.post(new Runnable() {
            @Override
            public void run() {
                disableSignContent.setVisibility(status? View.VISIBLE : View.GONE);
            }
        });
    }


    private void hideKeyboard() {
        Utils.SoftKeyboard(getActivity(), customerName, false);
    }

    /**
     * Returns null when nothing is drawn or saving fails. Otherwise the signature bitmap is
     * written as a PNG, always under the same name, replacing the previous file.
     */
    public File getSignatureImage() {
        File file = null;
        if (signView.hasSignature()) {
            try {
                file = cache.getImageFile(getActivity(), "IMG_CUSTOMER_SIGN.png");
                Utils.saveImageToFile(signView.getBitmap(), Bitmap.CompressFormat.PNG, file);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At getSignatureImage() of JobSignatureDialog module.");
                file = null;
            }
        }
        return file;
    }


    private void capturePhoto() {
        // Needs an open camera. capturingPhoto blocks a second capture until
        // tryReleaseCameraPreview or the no-action branch below clears it.
        if (mCamera != null && !capturingPhoto) {
            capturingPhoto = true;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (signAction != null) {
                        // When saving fails, customerImg is null and is still stored on the model,
                        // and the preview below is closed anyway.
                        File customerImg = getPhoto(data, "IMG_CUSTOMER.jpg");
                        if (customerImg != null)
                            ImageDownloader.aspectResizeImageOperation(getActivity(), Uri.fromFile(customerImg));
                        signAction.setCustomerImg(customerImg);

                        // View updates and the release run as a task posted to the handler; the
                        // release also clears capturingPhoto.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                trySetupCustomerImage();
                                tryReleaseCameraPreview();
                                notifyTaskUpdated();
                            }
                        });
                    } else {
                        // With no action the picture is dropped, and the flag is cleared here
                        // because no release follows.
                        capturingPhoto = false;
                    }
                }
            });
        }
    }


    private void initializeListeners() {

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a picture is being taken, so a capture cannot store an image after
                // Clear removed the old one.
                if(capturingPhoto)
                    return;

                signView.clear();

                if (signAction != null) {
                    // Dropping both images lets trySetupCameraPreview reopen the camera for a
                    // photo-sign action.
                    signAction.setSignatureImg(null);
                    signAction.setCustomerImg(null);
                    trySetupCameraPreview();
                    notifyTaskUpdated();
                }
            }
        });

        customerNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NotesDialog(getActivity(), customerNotes.getText().toString(), TaskSignActionFragment.this).show();
            }
        });

        customerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only changes made while the field has focus are written to the model; text set
                // by code on an unfocused field is ignored.
                if (signAction != null && customerName.hasFocus()) {
                    String custName = s.toString();
                    signAction.setCustomerName(custName);
                    notifyTaskUpdated();
                }
            }
        });

        signView.setSignatureListener(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////// getter/setters //////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public ATaskSignAction getTaskAction() {
        return signAction;
    }

    public void setTaskAction(ATaskSignAction signAction) {
        this.signAction = signAction;
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////// code for performing the task /////////////////////
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void requestActionSubmission() {
        super.requestActionSubmission();
        performPhotoSignAction();
    }

    private void performPhotoSignAction() {
        // The dialog is created on the calling thread and dismissed by whichever requestor
        // callback fires.
        final ProgressDialog progress = Utils.getProgress(getContext(), getString(R.string.performing_action));
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskServices taskServices = new TaskServices();
                // The request is built off the UI thread from signAction and the actionFor and ids
                // inherited from the base fragment.
                final JSONObject request = taskServices.getPhotoSignActionRequest(signAction, actionFor, ids);
                new TSOfflineActionRequestor(getActivity(), (new TSOfflineActionRequestor.TSOfflineActionRequestorListener(){
                    @Override
                    public void onSuccess(ATaskActionResponse actionResponse) {
                        if (listener != null)
                            listener.onTaskFragmentDone(actionResponse);
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(e.getMessage() + " At visitWithConfirmAction() of CourierTaskActionMap");
                        Utils.showAlertOnMainThread(getContext(), e.getMessage());
                        progress.dismiss();
                    }
                })).request(getIDsStr(), signAction, request);
            }
        }).start();
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////// code for camera only ///////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    protected boolean canAutoNavigate(){
        // Always false in this class.
        return false;
    }

    protected Camera getCameraInstance() {
        Camera c = null;
        try {
            // Opens the id from Utils.getFrontCameraId. Any exception is logged and null is
            // returned, which cameraRequest reports with a toast.
            c = Camera.open(Utils.getFrontCameraId());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At getCameraInstance() of SignTaskFramgment");
        }
        return c;
    }

    protected File getPhoto(byte[] buffer, String imgName) {
        File file = null;
        if (buffer != null) {
            try {
                // Decodes the JPEG bytes, passes them to getPortraitViewBitmap with the value 270,
                // and saves the result as JPEG under imgName; a null buffer or any failure returns
                // null.
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                bitmap = Utils.getPortraitViewBitmap(270, bitmap);
                file = cache.getImageFile(getActivity(), imgName);
                Utils.saveImageToFile(bitmap, Bitmap.CompressFormat.JPEG, file);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At getPhoto() of TaskFragment module.");
                file = null;
            }
        }
        return file;
    }


    protected void requestCameraPermission(PermissionRequestor.PermissionRequestorListener listener) {
        // Asks for CAMERA with request code CAMERA_FEATURE_REQ and the camera_permission_info
        // text; the listener decides what follows.
        new PermissionRequestor(listener, getString(R.string.camera_permission_info),
                CAMERA_FEATURE_REQ, Manifest.permission.CAMERA).request(getActivity());
    }


    private void startAutoNavTimer() {
        // Schedules only when the action settings ask for auto-advance; the task runs once, 1000
        // ms later, on the Timer's own thread.
        if (signAction.actionSettings.autoAdvanceAfterCompletion) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A detached fragment has no activity, so the task stops before posting to the
                    // UI thread.
                    if(getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyTaskAutoNavigation();
                        }
                    });

                }
            }, 1000);
        }
    }

    private void stopAutoNavTimer() {
        // Cancels a pending advance; purge drops the cancelled task, and the field is cleared so a
        // later start creates a new Timer.
        if (signAction.actionSettings.autoAdvanceAfterCompletion && timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////////// callbacks /////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void endSignature() {
        if (signAction != null) {
            // Capture starts first and its callback arrives later. The signature is then saved
            // synchronously, the model is reported updated, and the auto-advance countdown begins.
            capturePhoto();
            signAction.setSignatureImg(getSignatureImage());
            notifyTaskUpdated();
            startAutoNavTimer();
        }
    }

    @Override
    public void startSignature() {
        Log.d(TAG, "Start Signature");
        Utils.SoftKeyboard(getActivity(), customerName, false);
        // Signing again cancels an advance scheduled by the previous endSignature.
        stopAutoNavTimer();
    }


    @Override
    public void onCancel() {

    }

    @Override
    public void onDone(String note) {
        // The note returned by NotesDialog is shown and also stored on the model.
        customerNotes.setText(note);
        if (signAction != null) {
            signAction.setNotes(note);
        }
    }
}
