/*
 * Static helpers with no mutable state: only two date-format constants are shared. Alerts and
 * toasts funnel through canShowDialog and runOnMainThread. A dialog is shown only for a live
 * Activity, and any other context gets a long toast instead. Work started off the main thread is
 * posted to the main looper, and on the main thread it runs at once. Day labels compare a date
 * with the current day in the device's default time zone and locale.
 */
package com.torravan.common.utility;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torravan.common.R;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: alerts, toasts, progress dialogs, keyboard, dates, images,
 * device state.
 */
public class Utils {

    /**
     * Used when the date is not today, tomorrow or yesterday; DateToString renders day and month
     * names in the device's default locale.
     */
    private static final String DEFAULT_DAY_FORMAT = "EEE, dd MMM, yyyy";
    /**
     * Only the day and month part, appended after a day name by formattedTSDateStringWithoutTime.
     */
    private static final String TS_DAY_FORMAT = "dd MMM";

    //-----------------------------------------------------------------
    // Alerts, toasts and progress
    //-----------------------------------------------------------------

    public static void alert(Context context, String message) {
        // Uses the app name as title and passes no cancel listener.
        alert(context, R.string.app_name, message, null);
    }

    public static void alert(Context context, int titleRes, String message) {
        alert(context, titleRes, message, null);
    }

    /**
     * The OK button cancels the dialog, so cancelListener runs however the alert is closed.
     */
    public static void alert(Context context, int titleRes, String message,
                             DialogInterface.OnCancelListener cancelListener) {
        // A finishing activity or a non-activity context cannot host the dialog; the toast keeps
        // only the message, so cancelListener never runs on this path.
        if (!canShowDialog(context)) {
            // Going through the main-thread helper lets this fallback work even when alert was
            // called from a worker thread.
            showToastOnMainThread(context, message, Toast.LENGTH_LONG);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setCancelable(true)
                .setOnCancelListener(cancelListener)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Like alert, but it can be closed only with its OK button.
     */
    public static void mustAlert(Context context, String message) {
        // Same toast fallback as alert; the title is dropped.
        if (!canShowDialog(context)) {
            showToastOnMainThread(context, message, Toast.LENGTH_LONG);
            return;
        }
        // With setCancelable(false) the back key and outside taps do nothing, and a null OK
        // listener still closes the dialog when pressed.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Two-button alert that can be closed only with one of its buttons.
     */
    public static void decisionAlert(Activity activity, int titleRes, String message,
                                     String positiveLabel, DialogInterface.OnClickListener positiveListener,
                                     String negativeLabel, DialogInterface.OnClickListener negativeListener) {
        // There is no toast fallback here, so the caller must pass a live activity and call on the
        // main thread.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(negativeLabel, negativeListener)
                .show();
    }

    public static void showAlertOnMainThread(final Context context, final String message) {
        // Defaults the title to the app name.
        showAlertOnMainThread(context, R.string.app_name, message);
    }

    public static void showAlertOnMainThread(final Context context, final int titleRes, final String message) {
        // Safe to call from any thread: on the main thread the alert is shown synchronously,
        // otherwise it is posted.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                alert(context, titleRes, message);
            }
        });
    }

    public static void showToast(Context context, String message, int duration) {
        // A null context quietly shows nothing.
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static void showToastOnMainThread(final Context context, final String message, final int duration) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showToast(context, message, duration);
            }
        });
    }

    /**
     * Returns a shown, non-cancelable spinner dialog; the caller dismisses it.
     */
    public static ProgressDialog getProgress(Context context) {
        // Dereferences context to read the default wait text, so context must be non-null; no
        // title is set.
        return getProgress(context, null, context.getString(R.string.wait));
    }

    public static ProgressDialog getProgress(Context context, String message) {
        return getProgress(context, null, message);
    }

    public static ProgressDialog getProgress(Context context, String title, String message) {
        // Each call creates and shows a new dialog; calling twice leaves two on screen unless the
        // first is dismissed.
        ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle(title);
        progress.setMessage(message);
        // Non-cancelable, so only the caller's dismiss() removes it.
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
        return progress;
    }

    public static ProgressDialog getHorizontalProgress(Context context, String title, String message) {
        ProgressDialog progress = new ProgressDialog(context);
        // A bar rather than a spinner; it stays empty until the caller reports progress on it.
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setTitle(title);
        progress.setMessage(message);
        progress.setCancelable(false);
        progress.show();
        return progress;
    }

    //-----------------------------------------------------------------
    // Keyboard
    //-----------------------------------------------------------------

    /**
     * Shows or hides the keyboard for the view that has focus in the activity.
     */
    public static void SoftKeyBoard(Activity activity, boolean show) {
        if (activity == null) return;
        // Nothing is shown if no view has focus, since the keyboard needs a target view.
        View view = activity.getCurrentFocus();
        if (show) {
            if (view != null) toggleKeyboard(activity, view, true);
        } else {
            // Hiding goes through hideKeyboard, which works even without a focused view.
            hideKeyboard(activity);
        }
    }

    public static void SoftKeyboard(Context context, EditText editText, boolean show) {
        toggleKeyboard(context, editText, show);
    }

    private static void toggleKeyboard(Context context, View view, boolean show) {
        // A null context or view makes this a no-op.
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Focus is requested first because the input method shows only for a focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // The decor view supplies a window token when nothing has focus, so hiding still works.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //-----------------------------------------------------------------
    // Dates
    //-----------------------------------------------------------------

    public static String DateToString(String pattern, Date date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; a null date throws.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * "Today", "Tomorrow" or "Yesterday" for those days, else e.g. "Wed, 05 Mar, 2025".
     */
    public static String formattedDateStringWithoutTime(Date date) {
        String dayName = relativeDayName(date);
        // A null from relativeDayName means the date is more than a day away from today.
        return dayName != null ? dayName : DateToString(DEFAULT_DAY_FORMAT, date);
    }

    public static String formattedDateStringWithoutTime(Date date, String pattern) {
        return DateToString(pattern, date);
    }

    /**
     * Task-system day header: "Today, 05 Mar" for the near days, else e.g. "Wed, 05 Mar".
     */
    public static String formattedTSDateStringWithoutTime(Date date) {
        String dayName = relativeDayName(date);
        // Falls back to the short weekday name, e.g. "Wed", giving "Wed, 05 Mar".
        if (dayName == null) dayName = DateToString("EEE", date);
        return dayName + ", " + DateToString(TS_DAY_FORMAT, date);
    }

    private static String relativeDayName(Date date) {
        // The date and today are both read in the default time zone, so the labels follow the
        // device's calendar day.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar other = Calendar.getInstance();
        if (isSameDay(day, other)) return "Today";
        // The same calendar is moved forward one day for tomorrow, then back two for yesterday.
        // With today 05 Mar and date 04 Mar, 05 and 06 fail and 04 matches, giving "Yesterday".
        other.add(Calendar.DAY_OF_YEAR, 1);
        if (isSameDay(day, other)) return "Tomorrow";
        other.add(Calendar.DAY_OF_YEAR, -2);
        if (isSameDay(day, other)) return "Yesterday";
        return null;
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        // Year and day-of-year must both match, so 31 Dec and 1 Jan never count as the same day;
        // add() carries across the year boundary.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static long elapsedTimeInSec(long startMillis) {
        // Integer division truncates, so 1999 ms gives 1; a start time in the future gives a
        // negative value.
        return (System.currentTimeMillis() - startMillis) / 1000;
    }

    //-----------------------------------------------------------------
    // Device and application state
    //-----------------------------------------------------------------

    public static boolean isNetworkConnected(Context context, boolean showAlert) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as not connected.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        if (!connected && showAlert) {
            // The alert is posted to the main thread because this check may run on a worker
            // thread.
            showAlertOnMainThread(context, context.getString(R.string.no_internet));
        }
        return connected;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * True when no activity of this app is in the foreground.
     */
    public static boolean isApplicationSentToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first process matching by pid or package name decides the result.
                if (process.pid == android.os.Process.myPid() || context.getPackageName().equals(process.processName)) {
                    // Any importance other than foreground, such as visible, counts as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No process list or no matching entry is treated as background.
        return true;
    }

    public static boolean isMainThread() {
        // Compares loopers, so a worker thread that has its own looper still gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /** The index of the first front-facing camera, or 0 when there is none. */
    public static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Walks all cameras and returns the first with front facing.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // Index 0 is whichever camera the device lists first, not necessarily a front one.
        return 0;
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception, so callers see an unchecked failure.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void vibrate(Context context, int millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator, or a missing service, get no vibration and no error.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    //-----------------------------------------------------------------
    // Images and views
    //-----------------------------------------------------------------

    public static Bitmap getPortraitViewBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The output is sized to the rotated bounds, so 90 degrees turns a 400x300 bitmap into
        // 300x400; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveImageToFile(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Fixed quality 90; lossless formats such as PNG ignore the quality value.
            bitmap.compress(format, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Failures are only logged, so the caller cannot tell if the file was written.
            Log.e(e.getMessage() + " At saveImageToFile(...) of Utils");
        } finally {
            if (out != null) {
                try {
                    // Closing errors are ignored so that they do not mask the write result.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static CharSequence getUnderLineString(String text) {
        SpannableString content = new SpannableString(text);
        // The span covers the whole text with no flags.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        return content;
    }

    /**
     * Pulses the drawable's alpha twice to draw attention to a row.
     */
    public static void glowDrawable(Drawable drawable) {
        if (drawable == null) return;
        // Alpha goes 255 to 60 and back; repeating once gives two pulses, 1200 ms in all.
        ObjectAnimator animator = ObjectAnimator.ofInt(drawable, "alpha", 255, 60, 255);
        animator.setDuration(600);
        animator.setRepeatCount(1);
        animator.start();
    }

    public static void setViewOpacity(View view, float opacity) {
        // A null view is ignored.
        if (view != null) view.setAlpha(opacity);
    }

    //-----------------------------------------------------------------
    // Data
    //-----------------------------------------------------------------

    public static String MD5(String text) {
        try {
            // Hashes the UTF-8 bytes, so the result matches other UTF-8 MD5 tools; a null text
            // throws.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns each signed byte into 0 to 255 written as two lowercase hex
                // digits, so the result is always 32 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are both required on every Java platform, so this path is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null array gives an empty list.
     */
    public static ArrayList<String> convertJSONToList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString gives each element as text, so numbers come back in their string form.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    //-----------------------------------------------------------------
    // Helpers
    //-----------------------------------------------------------------

    private static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns; a posted runnable runs after
        // the caller's current work finishes.
        if (isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Dialogs need a live activity window; other contexts get a toast instead.
     */
    private static boolean canShowDialog(Context context) {
        // A finishing activity cannot safely show a new window, so it is treated like a
        // non-activity context.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
