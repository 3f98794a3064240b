/*
 * Shows a camera preview in portrait on a SurfaceView whose surface callbacks drive the camera,
 * which the caller opens and releases. surfaceCreated attaches and starts the preview,
 * surfaceChanged stops it, picks the supported size closest to the container's shape and restarts
 * it, and surfaceDestroyed stops it. Camera errors are logged and never thrown to the caller.
 */
package com.torravan.common.customwidget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.torravan.common.utility.Log;

import java.io.IOException;
import java.util.List;

/**
 * Portrait camera preview; the owner opens and releases the camera, this view starts and stops the
 * preview with its surface. The preview size is the one closest to the container's shape.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "ash_camera";
    /**
     * Used but not released here.
     */
    private Camera camera;
    private FrameLayout container;

    public CameraPreview(Context context, Camera camera, FrameLayout container) {
        super(context);
        this.camera = camera;
        this.container = container;
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The sensor image is landscape; turning it 90 degrees displays it upright in a
            // portrait view.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, e.getMessage() + " At surfaceCreated(...) of CameraPreview");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // No surface yet, so there is nothing to draw into.
        if (holder.getSurface() == null)
            return;
        try {
            // The preview has to be stopped before its size can change.
            camera.stopPreview();
        } catch (RuntimeException e) {
            // preview was not running
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // The container's size is preferred, and the surface size is used while the container
            // is not laid out yet and reports 0.
            int width = container.getWidth() > 0 ? container.getWidth() : w;
            int height = container.getHeight() > 0 ? container.getHeight() : h;
            Camera.Size size = bestSize(params.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, e.getMessage() + " At surfaceChanged(...) of CameraPreview");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage() + " At surfaceDestroyed(...) of CameraPreview");
        }
    }

    /**
     * Camera sizes are landscape; the view is portrait, so width and height are swapped for the ratio.
     */
    private Camera.Size bestSize(List<Camera.Size> sizes, int viewWidth, int viewHeight) {
        if (sizes == null || viewWidth <= 0 || viewHeight <= 0)
            return null;
        // Ratio of the long side to the short side, matched against the landscape width/height of
        // each camera size.
        double target = (double) Math.max(viewWidth, viewHeight) / Math.min(viewWidth, viewHeight);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Ratio difference plus a small tie-break on pixel size. For a 1080x1920 view the
            // target is 1.778: 1920x1080 scores 0, while 1280x720 scores 0 + 360/10000 = 0.036, so
            // the ratio decides and the size only breaks ties.
            double diff = Math.abs((double) size.width / size.height - target)
                    + Math.abs(size.height - Math.min(viewWidth, viewHeight)) / 10000.0;
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        // Null for an empty list; the caller then keeps the camera's current preview size.
        return best;
    }
}
