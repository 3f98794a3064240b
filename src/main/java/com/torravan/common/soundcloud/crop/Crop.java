package com.torravan.common.soundcloud.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builder for a centre crop of an image to a given aspect. start() runs CropImageActivity, which writes
 * the crop to the output Uri and answers the caller's onActivityResult with REQUEST_CROP and either
 * RESULT_OK (getOutput) or RESULT_ERROR (getError).
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;
    public static final int RESULT_ERROR = 404;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_ERROR = "error";

    private Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Opens the gallery; the picked image's Uri comes back to onActivityResult(REQUEST_PICK) as data.getData().
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.e("No gallery app found to pick an image");
        }
    }
}
