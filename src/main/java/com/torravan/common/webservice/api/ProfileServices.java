/*
 * Requests the screen structure for the logged-in user's dynamic profile as a GET with the
 * access-token header, and hands the parsed DynamicUIControlStructure to a listener.
 * getDynamicProfileForUser first checks the network, with or without an alert as showAlert says.
 * It then builds an anonymous RUServiceBase whose three hooks forward to the listener, and starts
 * it through ApiServiceUtils on a background thread, so every listener call arrives off the main
 * thread.
 */
package com.torravan.common.webservice.api;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.user.profile.edit.DynamicUIControlStructure;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.ApiServiceBase.ServerReuqestMethod;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import org.json.JSONObject;

/**
 * Fetches the dynamic profile screen structure. A false return means nothing was sent (no
 * network) and no listener method is called.
 */
public class ProfileServices {

    public interface profileServiceListeners {
        void onSuccess(DynamicUIControlStructure profileStructure);

        void onForceLogout(Exception e);

        void onFailure(Exception e);
    }

    /**
     * Passed to Utils.isNetworkConnected so that a missing connection can also be shown to the
     * user; the no-argument constructor sets it to true.
     */
    private boolean showAlert;

    public ProfileServices() {
        this(true);
    }

    public ProfileServices(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public boolean getDynamicProfileForUser(Context context, final profileServiceListeners listener) {
        if (!Utils.isNetworkConnected(context, showAlert)) {
            return false;
        }

        RUServiceBase service = new RUServiceBase(context, DeliverySystemUrl.getInstance(), R.string.profile_structure_api, null, null, RUServiceBase.getAccessTokenHeader(context), ServerReuqestMethod.GET) {

            @Override
            protected boolean onResponseReceived(String response, JSONObject json) throws JResponseError {
                // With a null listener the request still runs and its parsed result is dropped.
                if (listener != null) listener.onSuccess(new DynamicUIControlStructure(json));
                return true;
            }

            @Override
            protected void onError(Exception e) {
                // super runs first, so the base class's own error handling happens before the
                // listener hears of the failure.
                super.onError(e);
                if (listener != null) listener.onFailure(e);
            }

            @Override
            protected void onForceLogout(Exception e) {
                super.onForceLogout(e);
                if (listener != null) listener.onForceLogout(e);
            }
        };

        return ApiServiceUtils.callService(context, service, null);
    }
}
