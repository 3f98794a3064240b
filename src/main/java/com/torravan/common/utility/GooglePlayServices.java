/*
 * Checks whether Google Play services can be used on the device, either as a plain yes or no or
 * through dialogs whose outcome goes to a listener. When services are ready, onSuccess runs at
 * once. Otherwise a two-button dialog offers a repair or continuing anyway if the error is
 * user-recoverable, and continuing or quitting if it is not. Each button leads to one listener
 * callback, so in the dialog paths the caller learns the result only after the user chooses.
 */
package com.torravan.common.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.torravan.common.R;

public class GooglePlayServices {

    /**
     * Request code handed to getErrorPendingIntent for the resolution intent.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Checks if Goolge Play services is available in the running OS or not
     *
     * @return boolean whether the service is available or not
     */
    public static boolean checkPlayServices(Activity cntx) {
        try {
            // Any status other than SUCCESS, including recoverable ones such as an outdated
            // version, gives false.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(cntx);
            return (resultCode == ConnectionResult.SUCCESS);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At checkPlayServices(...) of Utils");
        }
        return false;
    }

    /**
     * Checks if Goolge Play services is available in the running OS or not
     *
     * @param cntx          Activity context used to show the dialogs
     * @param gplayListener a listener containing onRecovering(), onSuccess(), onForceContinue() and
     *                      onFailure() methods overriding from GooglePlayServicesListeners interface
     */
    public static void checkPlayServicesWithEvent(Activity cntx, GooglePlayServicesListeners gplayListener) {
        try {
            // Final copies so the click handlers, which run later, can reach them.
            final GooglePlayServicesListeners listener = gplayListener;
            final Activity activity = cntx;
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(cntx);
            if (resultCode != ConnectionResult.SUCCESS) {
                // Recoverable errors, such as missing, outdated or disabled services, get a repair
                // button; other errors only allow continuing or quitting.
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                    Utils.decisionAlert(cntx, R.string.error,
                            cntx.getString(R.string.get_google_play_services_msg),
                            cntx.getString(R.string.get_google_play_services),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    try {
                                        // Starts the resolution flow for this error code from the
                                        // activity; if that fails, a generic error alert is shown.
                                        GooglePlayServicesUtil.getErrorPendingIntent(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                        Log.e(e.getMessage() + " At checkPlayServicesWithEvent(...) of GooglePlayServices");
                                        Utils.alert(activity, activity.getString(R.string.app_common_error_msg));
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        Log.e(e.getMessage() + " At checkPlayServicesWithEvent(...) of GooglePlayServices");
                                        Utils.alert(activity,
                                                activity.getString(R.string.app_common_error_msg));
                                    }
                                    // Runs even when sending failed, so onRecovering means the
                                    // user chose to repair, not that services are now ready; the
                                    // caller has to check again.
                                    listener.onRecovering();
                                }
                            },
                            cntx.getString(R.string.scontinue),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // The user declined the repair and goes on without Play
                                    // services.
                                    listener.onForceContinue();
                                }

                            });
                } else {

                    // Non-recoverable error: the first button continues anyway and the second
                    // quits.
                    Utils.decisionAlert(cntx,
                            R.string.error,
                            cntx.getString(R.string.google_play_services_not_available),
                            cntx.getString(R.string.scontinue),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    listener.onForceContinue();
                                }
                            },
                            cntx.getString(R.string.quit),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Within this class onFailure fires only from this quit
                                    // button.
                                    listener.onFailure();
                                }
                            }
                    );
                }
            } else {
                // No dialog is needed, so this callback runs before the method returns.
                listener.onSuccess();
            }
        } catch (NullPointerException e) {
            // The exception is logged and swallowed, so the caller gets no callback at all.
            e.printStackTrace();
            Log.e(e.getMessage() + " At checkPlayServices(...) of Utils");
        }
    }

    /**
     * Interface that provides event functions for user recovering from unavailable google's service,
     * success handling of the available Google's service, recovering from failed service providing,
     * and force continue action for non-user-recoverable/having failure of the Google's service
     */
    public interface GooglePlayServicesListeners {
        public void onRecovering();

        public void onSuccess();

        public void onFailure();

        public void onForceContinue();
    }

}
