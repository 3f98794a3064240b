package com.torravan.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.torravan.common.utility.Log;

import java.util.ArrayList;

/**
 * Asks for runtime permissions. The listener hears at once when all are granted; otherwise after
 * the system prompt, whose result the activity bases pass to onRequestPermissionsResult.
 */
public class PermissionRequestor {

    public interface PermissionRequestorListener {
        public void onPermissionGranted();
        public void onPermissionDenied();
    }

    private static final SparseArray<PermissionRequestor> pendingRequests = new SparseArray<PermissionRequestor>();

    private final PermissionRequestorListener listener;
    private final String rationale;
    private final int requestCode;
    private final String[] permissions;

    public PermissionRequestor(PermissionRequestorListener listener, String rationale, int requestCode, String... permissions) {
        this.listener = listener;
        this.rationale = rationale;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    public void request(final Activity activity) {
        final ArrayList<String> missing = new ArrayList<String>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }

        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }

        synchronized (pendingRequests) {
            pendingRequests.put(requestCode, this);
        }

        // The reason is shown when the user already declined once, then the system prompt follows.
        if (showRationale && rationale != null && !rationale.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /**
     * Hands a permission result to the requestor waiting on that request code.
     * @return false when no requestor waits on it.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequestor requestor;
        synchronized (pendingRequests) {
            requestor = pendingRequests.get(requestCode);
            pendingRequests.remove(requestCode);
        }
        if (requestor == null) {
            return false;
        }

        // An empty result means the request was interrupted, which counts as a denial.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Log.d("Permission request " + requestCode + " granted : " + granted);

        if (granted) {
            requestor.listener.onPermissionGranted();
        } else {
            requestor.listener.onPermissionDenied();
        }
        return true;
    }
}
