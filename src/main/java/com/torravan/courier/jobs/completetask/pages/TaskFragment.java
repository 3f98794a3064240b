/*
 * Serves as the base of the task pages: it holds the job, action and task set by the host, a file
 * cache per job and action, and an optional listener for task and view-update events. The host
 * must call setJob and setJobAction before onCreate, because the cache path is built from
 * job.trackingId and jobAction.actionString there. Notifications are skipped when no listener is
 * registered. Subclasses also get helpers for opening the front camera, saving captured photos and
 * requesting camera permission.
 */
package com.torravan.courier.jobs.completetask.pages;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torravan.common.lazyloader.FileCache;
import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.permission.PermissionRequestor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.io.File;

public abstract class TaskFragment extends Fragment {
    protected static final String TAG = "ash_tasks";
    /**
     * Request code passed to PermissionRequestor for the camera permission.
     */
    protected static final int CAMERA_FEATURE_REQ = 201;

    protected ATask taskInfo;
    protected AJobResponse job;
    protected AJobAction jobAction;
    protected FileCache cache;
    private TaskFragmentListener listener;

    public interface TaskFragmentListener {
        void onTaskUpdated(boolean canAutoNaviage);
        void onViewUpdateBegin();
        void onViewUpdateEnd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For example, a job with tracking id T1 and action string X stores its media under
        // Media/Jobs/T1/X, so each job and action keeps separate files.
        cache = new FileCache("Media/Jobs/" + job.trackingId + "/" + jobAction.actionString, getActivity(), true);
    }

    public void registerListener(TaskFragmentListener listener) {
        this.listener = listener;
    }

    public AJobResponse getJob() {
        return job;
    }

    public void setJob(AJobResponse job) {
        this.job = job;
    }

    public AJobAction getJobAction() {
        return jobAction;
    }

    public void setJobAction(AJobAction action) {
        this.jobAction = action;
    }

    public void setTaskInfo(ATask taskInfo) {
        this.taskInfo = taskInfo;
    }

    protected void notifyTaskUpdated() {
        if (listener != null) {
            // The listener receives canAutoNavigate with every task update.
            listener.onTaskUpdated(canAutoNavigate());
        }
    }

    protected void notifyViewUpdateBegin() {
        if (listener != null) {
            listener.onViewUpdateBegin();
        }
    }

    protected void notifyViewUpdateEnd() {
        if (listener != null) {
            listener.onViewUpdateEnd();
        }
    }

    /**
     * Defaults to false; pages that override it tell the host through onTaskUpdated that it may
     * move on by itself.
     */
    protected boolean canAutoNavigate() {
        return false;
    }

    /** A safe way to get an instance of the Camera object. */
    protected Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(Utils.getFrontCameraId()); // attempt to get a Camera instance
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At getCameraInstance() of SignTaskFramgment");
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Returns null for a null buffer or any decode or save failure. Otherwise the bitmap goes
     * through Utils.getPortraitViewBitmap with 270 and is written as JPEG under imageName in this
     * job's cache, replacing any earlier file with that name.
     */
    protected File getPhoto(byte[] buffer, String imageName) {
        File imageFile = null;
        if (buffer != null) {

            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                bitmap = Utils.getPortraitViewBitmap(270, bitmap);

                imageFile = cache.getImageFile(getActivity(), imageName);
                Utils.saveImageToFile(bitmap, Bitmap.CompressFormat.JPEG, imageFile);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At getPhoto() of TaskFragment module.");
                imageFile = null;
            }
        }
        return imageFile;
    }

    /**
     * Shows the camera_permission_info explanation, and the result reaches the given listener as
     * granted or denied.
     */
    protected void requestCameraPermission(PermissionRequestor.PermissionRequestorListener listener) {
        new PermissionRequestor(listener, getString(R.string.camera_permission_info), CAMERA_FEATURE_REQ, Manifest.permission.CAMERA).request(getActivity());
    }
}
