/*
 * Activity base that registers for connectivity callbacks only between onResume and onPause. Back
 * is offered first to the top visible FragmentX found by ManagerHelper. When no such fragment
 * exists, defaultBackOperation runs. ManagerHelper also calls defaultBackOperation directly when a
 * fragment hands Back up, so the fragments are not asked a second time.
 */
package com.torravan.common.manager;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.torravan.common.crypto.ApplicationLifecycleCallbackListener;
import com.torravan.common.manager.net.NetConnectivityManager;
import com.torravan.common.permission.PermissionRequestor;

/**
 * FragmentActivity twin of ActivityManager: Back goes to the top FragmentX first; defaultBackOperation pops
 * the activity's back stack, or closes the activity with the "closed by Back" result.
 */
public abstract class FragmentActivityManager extends FragmentActivity implements NetConnectivityManager.NetConnectivityListener, ApplicationLifecycleCallbackListener {

    @Override
    protected void onResume() {
        super.onResume();
        // Registration immediately reports the current network state with isRegistrationCall true.
        NetConnectivityManager.getInstance(this).registerNetConnectionListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetConnectivityManager.getInstance(this).removeNetConnectionListener(this);
    }

    @Override
    public void onBackPressed() {
        if (!ManagerHelper.offerBackToFragments(getSupportFragmentManager())) {
            defaultBackOperation();
        }
    }

    protected void defaultBackOperation() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // With a back stack entry present, the superclass pops it instead of leaving the
            // activity.
            super.onBackPressed();
        } else {
            ManagerHelper.finishWithBackResult(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes each result on to PermissionRequestor as well, so requests made through it get
        // their answer.
        PermissionRequestor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
    }

    @Override
    public void onNetDisconnected(boolean isRegistrationCall) {
    }

    /**
     * Empty defaults; subclasses override only the lifecycle events they need.
     */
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
