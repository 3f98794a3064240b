package com.torravan.common.utility;

/**
 * Thin wrapper over android.util.Log. The one-argument forms use a default tag; z is a separate
 * debug channel with its own tag. A null message is logged as "null".
 */
public class Log {

    private static final String TAG = "torravan";
    private static final String Z_TAG = "torravan_z";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag(tag), String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag(tag), String.valueOf(msg));
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag(tag), String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag(tag), String.valueOf(msg));
    }

    public static void z(String msg) {
        d(Z_TAG, msg);
    }

    private static String tag(String tag) {
        return (tag == null) ? TAG : tag;
    }
}
