/*
 * Shows a photo action's description and attached picture, lets the courier capture a replacement
 * through the host TSHomeActivity, and submits the action. The action model must be set through
 * setPhotoAction before onCreate, because onCreate builds a per-task FileCache from it. Tapping
 * the button stores the target file in sourceImg and hands it to the activity. onActivityResult
 * later resizes that file, attaches it to the action, refreshes the thumbnail and notifies
 * listeners. Submission builds a JSON request on a worker thread and passes it to
 * TSOfflineActionRequestor, dismissing the progress dialog on success or failure.
 */
package com.torravan.courier.tasksys.tasks.actions.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.lazyloader.FileCache;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskPhotoAction;
import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionRequestor;
import com.torravan.courier.verification.AccountVerificationActivity;

import java.io.File;

import org.json.JSONObject;

public class TaskPhotoActionFragment extends TSBaseActionFragment implements AccountVerificationActivity.AccountVerificationActivityListener {

    /**
     * Model for the action shown; it is set by setPhotoAction before the fragment is created and
     * is read by every step after that.
     */
    private ATaskPhotoAction photoAction;
    /**
     * Cache rooted at a folder named from the first task's id and the action title, so each task
     * and action keeps its images apart.
     */
    private FileCache cache;
    /**
     * File the camera writes to; it is set in takePicture and read back in onActivityResult.
     */
    private File sourceImg;

    //ui components
    private TextView info;
    private ImageView nricImage;
    private Button changeImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads combinedTask from the base fragment and photoAction.title, so both must already be
        // set when the fragment is created.
        cache = new FileCache("Media/Tasks/" + combinedTask.getFirstTask().id + "/" + photoAction.title, getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ts_view_action_photo, container, false);

        info = (TextView) rootView.findViewById(R.id.screen_info);
        nricImage = (ImageView) rootView.findViewById(R.id.nric_thumbnail);
        changeImage = (Button) rootView.findViewById(R.id.change_pic);

        setupUIComponents();
        initializeListeners();
        return rootView;
    }

    private void setupUIComponents() {
        info.setText(photoAction.description);
        updateNRICImage();
    }

    private void updateNRICImage() {
        // With no attached file the image view keeps whatever the layout gave it.
        File attachedFile = photoAction.getPhotoFile();
        if (attachedFile != null)
            nricImage.setImageBitmap(BitmapFactory.decodeFile(attachedFile.getAbsolutePath()));
    }

    private void initializeListeners() {
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
    }

    private void takePicture() {
        try {
            // The cast requires the host to be TSHomeActivity; any other host throws, and the
            // catch below only logs it.
            TSHomeActivity act = (TSHomeActivity)getActivity();
            // The same file name is used on every capture, so a new picture replaces the previous
            // one on disk.
            sourceImg = cache.getImageFile(act, "IMG_NRIC.jpg");
            act.requestTakePicture(sourceImg, this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At takePicture() of TaskPhotoActionFragment");
        }
    }

    @Override
    public void requestActionSubmission() {
        // Base submission handling runs first, then this action's own request is sent.
        super.requestActionSubmission();
        performPhotoAction();
    }

    private void performPhotoAction() {
        // The dialog is created on the calling thread and dismissed by whichever listener callback
        // the requestor invokes.
        final ProgressDialog progress = Utils.getProgress(getContext(), getContext().getString(R.string.performing_action));
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskServices taskServices = new TaskServices();
                // The request is built off the UI thread from the action plus the actionFor and
                // ids inherited from the base fragment.
                final JSONObject request = taskServices.getPhotoActionRequest(photoAction, actionFor, ids);
                new TSOfflineActionRequestor(getActivity(), (new TSOfflineActionRequestor.TSOfflineActionRequestorListener(){
                    @Override
                    public void onSuccess(ATaskActionResponse actionResponse) {
                        if (listener != null)
                            listener.onTaskFragmentDone(actionResponse);
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(e.getMessage() + " At performPhotoAction() of TaskInputActionDialog");
                        Utils.showAlertOnMainThread(getContext(), e.getMessage());
                        progress.dismiss();
                    }
                })).request(getIDsStr(), photoAction, request);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only request code 150 with RESULT_OK is handled; a cancelled capture leaves the action
        // and thumbnail unchanged.
        if (requestCode == 150 && resultCode == Activity.RESULT_OK) {
            //resize the image
            ImageDownloader.aspectResizeImageOperation(getActivity(), Uri.fromFile(sourceImg));

            //update the object
            if (photoAction != null) {
                // A new File for the same path is stored, so the model does not hold the same File
                // object as sourceImg.
                photoAction.setPhotoFile(new File(sourceImg.getAbsolutePath()));
                if (listener != null)
                    listener.onTaskFragmentChanged();
            }
            updateNRICImage();
            // Runs after the thumbnail refresh so the base fragment sees the action with its new
            // photo.
            notifyTaskUpdated();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////// getter/setters //////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public ATaskPhotoAction getPhotoAction() {
        return photoAction;
    }

    public void setPhotoAction(ATaskPhotoAction photoAction) {
        this.photoAction = photoAction;
    }
}
