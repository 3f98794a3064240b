package com.torravan.common.manager;

import android.support.v4.app.Fragment;

import com.torravan.common.manager.net.NetConnectivityManager;

/**
 * Fragment base: connectivity callbacks while resumed, child-fragment navigation on the child back
 * stack, and Back handling (by default the fragment closes itself, or hands Back to the activity
 * when it is a screen of its own).
 */
public class FragmentX extends Fragment implements NetConnectivityManager.NetConnectivityListener {

    @Override
    public void onResume() {
        super.onResume();
        NetConnectivityManager.getInstance(getActivity()).registerNetConnectionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NetConnectivityManager.getInstance(getActivity()).removeNetConnectionListener(this);
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
    }

    @Override
    public void onNetDisconnected(boolean isRegistrationCall) {
    }

    public void onBackButtonPressed() {
        if (!ManagerHelper.close(this)) {
            requestActivityBackEvent();
        }
    }

    /**
     * The activity's own Back (defaultBackOperation for the activity bases).
     */
    public void requestActivityBackEvent() {
        ManagerHelper.defaultBackOperation(getActivity());
    }

    public boolean requestAddChildFragment(int containerId, Fragment fragment) {
        return requestAddChildFragment(this, containerId, fragment);
    }

    public static boolean requestAddChildFragment(Fragment parent, int containerId, Fragment fragment) {
        return ManagerHelper.addChildFragment(parent, containerId, fragment, false);
    }

    public boolean requestReplaceChildFragment(int containerId, Fragment fragment) {
        return ManagerHelper.addChildFragment(this, containerId, fragment, true);
    }
}
