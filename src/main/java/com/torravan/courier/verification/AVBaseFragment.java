package com.torravan.courier.verification;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.torravan.common.dialogs.AlertDialogs;
import com.torravan.courier.R;

/**
 * Base of the account verification screens. The hosting activity sets listener to move on when a
 * screen is done, or to log out.
 */
public class AVBaseFragment extends Fragment {

    public interface AVBaseFragmentListener {
        public void onSuccessEvent();
        public void onLogoutEvent(Exception error);
    }

    public AVBaseFragmentListener listener;

    /**
     * User requested logout: asks for confirmation, then hands a logout without error to the
     * listener.
     */
    protected void doLogout() {
        AlertDialogs.actionAlert(getActivity(), getString(R.string.logout), getString(R.string.logout_msg), new AlertDialogs.ActionListeners() {

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onLogoutEvent(null);
                }
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
            }
        });
    }
}
