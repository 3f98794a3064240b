/*
 * Activity base that ties each screen to shared services. It registers with the
 * NetConnectivityManager singleton in onResume and removes itself in onPause, so connectivity
 * callbacks arrive only while the activity is resumed, and it forwards permission results to
 * PermissionRequestor. The connectivity and app lifecycle callbacks are empty, so subclasses
 * override only what they need. Back is routed to defaultBackOperation, which subclasses can
 * override.
 */
package com.torravan.common.manager;

import android.app.Activity;
import android.app.Application;

import com.torravan.common.crypto.ApplicationLifecycleCallbackListener;
import com.torravan.common.manager.net.NetConnectivityManager;
import com.torravan.common.permission.PermissionRequestor;

/**
 * Base of the plain activities: connectivity callbacks while resumed, app lifecycle callbacks from
 * ApplicationManager, permission results for PermissionRequestor, and Back that closes the
 * activity with the "closed by Back" result.
 */
public abstract class ActivityManager extends Activity implements NetConnectivityManager.NetConnectivityListener, ApplicationLifecycleCallbackListener {

    @Override
    protected void onResume() {
        super.onResume();
        // Registration in onResume and removal in onPause are paired, so the listener is taken off
        // before the activity pauses.
        NetConnectivityManager.getInstance(this).registerNetConnectionListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetConnectivityManager.getInstance(this).removeNetConnectionListener(this);
    }

    @Override
    public void onBackPressed() {
        defaultBackOperation();
    }

    protected void defaultBackOperation() {
        ManagerHelper.finishWithBackResult(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first, then the static PermissionRequestor receives the same request code and
        // arrays.
        PermissionRequestor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
    }

    @Override
    public void onNetDisconnected(boolean isRegistrationCall) {
    }

    @Override
    public void onForeground(Application app) {
    }

    @Override
    public void onBackground(Application app) {
    }

    @Override
    public void onRestartRequest(Application app) {
    }
}
