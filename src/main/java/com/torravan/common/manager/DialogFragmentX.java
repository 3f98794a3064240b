package com.torravan.common.manager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torravan.common.manager.net.NetConnectivityManager;

/**
 * Dialog fragment base: the dialog's Back key goes to onBackButtonPressed, it knows whether it was
 * dismissed, and subclasses opt in to connectivity callbacks with registerNetworkEvent.
 */
public class DialogFragmentX extends DialogFragment implements NetConnectivityManager.NetConnectivityListener {

    private boolean dismissed;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                onBackButtonPressed();
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
    }

    /**
     * Closes the top child when there is one, otherwise the dialog.
     */
    public void onBackButtonPressed() {
        FragmentManager children = getChildFragmentManager();
        if (children.getBackStackEntryCount() > 0 && !children.isStateSaved()) {
            children.popBackStack();
        } else {
            dismiss();
        }
    }

    /**
     * Dismisses without the subclass's dismiss() checks, even after the state was saved.
     */
    public void selfDismiss() {
        dismissed = true;
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    public boolean dismissed() {
        return dismissed;
    }

    public boolean requestAddChildFragment(int containerId, Fragment fragment) {
        return ManagerHelper.addChildFragment(this, containerId, fragment, false);
    }

    protected void registerNetworkEvent() {
        NetConnectivityManager.getInstance(getActivity()).registerNetConnectionListener(this);
    }

    protected void unregisterNetworkEvent() {
        NetConnectivityManager.getInstance(getActivity()).removeNetConnectionListener(this);
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
    }

    @Override
    public void onNetDisconnected(boolean isRegistrationCall) {
    }
}
