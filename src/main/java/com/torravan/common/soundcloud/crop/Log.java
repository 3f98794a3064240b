package com.torravan.common.soundcloud.crop;

/**
 * Error logging of the crop package.
 */
public class Log {

    private static final String TAG = "android-crop";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg == null ? "null" : msg);
    }
}
