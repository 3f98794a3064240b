/*
 * Sends the device's push registration id, tagged with platform "android", as a POST body to the
 * delivery system with the user's access-token header. The parsed APostNotificationResponse goes
 * to a listener. registerOnServerForPush checks the network, builds the JSON body and wraps it in
 * an anonymous RUServiceBase whose hooks forward success, error and forced logout. It starts the
 * request on a background thread through ApiServiceUtils, so listener methods run on that thread.
 */
package com.torravan.common.webservice.api;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.notifications.APostNotificationResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.ApiServiceBase.ServerReuqestMethod;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device's push registration id for the logged-in user. A false return means
 * nothing was sent (no network) and no listener method is called.
 */
public class PushService {

    public interface PushServiceListeners {
        void onSuccess(APostNotificationResponse response);

        void onForceLogout(Exception e);

        void onFailure(Exception e);
    }

    private boolean showAlert;

    public PushService() {
        this(true);
    }

    public PushService(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public boolean registerOnServerForPush(Context context, String registrationId, final PushServiceListeners listener) {
        if (!Utils.isNetworkConnected(context, showAlert)) {
            return false;
        }

        JSONObject params = new JSONObject();
        try {
            // putOpt skips a null registrationId, so the body then holds only the platform.
            params.putOpt("registrationId", registrationId);
            params.putOpt("platform", "android");
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At registerOnServerForPush(...) of PushService");
        }

        RUServiceBase service = new RUServiceBase(context, DeliverySystemUrl.getInstance(), R.string.push_registration_api, null, params, RUServiceBase.getAccessTokenHeader(context), ServerReuqestMethod.POST) {

            @Override
            protected boolean onResponseReceived(String response, JSONObject json) throws JResponseError {
                if (listener != null) listener.onSuccess(new APostNotificationResponse(json));
                return true;
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                if (listener != null) listener.onFailure(e);
            }

            @Override
            protected void onForceLogout(Exception e) {
                super.onForceLogout(e);
                if (listener != null) listener.onForceLogout(e);
            }
        };

        // callService checks the network again without an alert, and returns false if the
        // connection dropped after the check above.
        return ApiServiceUtils.callService(context, service, null);
    }
}
