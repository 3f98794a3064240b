package com.torravan.common.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torravan.common.manager.net.NetConnectivityManager;

/**
 * Task-system fragment base. Back reports whether it was handled, so the activity can take it
 * otherwise.
 */
public class TSFragmentX extends Fragment implements NetConnectivityManager.NetConnectivityListener {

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

    /**
     * With popTopChildFragment and a child on the back stack, Back goes to that child (one level);
     * otherwise this fragment closes itself.
     * @return true if something was closed.
     */
    public boolean onBackButtonPressed(boolean popTopChildFragment) {
        if (!isAdded()) {
            return false;
        }
        FragmentManager children = getChildFragmentManager();
        if (popTopChildFragment && children.getBackStackEntryCount() > 0) {
            Fragment top = ManagerHelper.topBackStackFragment(children);
            if (top instanceof TSFragmentX && ((TSFragmentX) top).onBackButtonPressed(true)) {
                return true;
            }
            if (top instanceof FragmentX) {
                ((FragmentX) top).onBackButtonPressed();
            } else if (!children.isStateSaved()) {
                children.popBackStack();
            }
            return true;
        }
        return ManagerHelper.close(this);
    }

    public boolean requestAddChildFragment(int containerId, Fragment fragment) {
        return ManagerHelper.addChildFragment(this, containerId, fragment, false);
    }
}
