/*
 * Wraps the logged-in user's server calls: fetching details, checking in and out, notification
 * preferences and two profile-field updates. Each public method only picks an api resource, a body
 * and an HTTP method, and hands them to request. request checks the network, builds an anonymous
 * RUServiceBase carrying the access-token header, and starts it on a background thread through
 * ApiServiceUtils. Every response is parsed into an AUserDetail and given to the listener on that
 * background thread, so work on views needs a switch to the main thread.
 */
package com.torravan.common.webservice.api;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.ApiServiceBase.ServerReuqestMethod;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import org.json.JSONObject;

/**
 * Calls on the logged-in user. Every success passes the returned AUserDetail. A false return
 * means nothing was sent (no network) and no listener method is called.
 */
public class UserServices {

    public interface UserServiceListeners {
        void onSuccess(JsonObj model);

        void onForceLogout(Exception e);

        void onFailure(Exception e);
    }

    private boolean showAlert;

    public UserServices() {
        this(true);
    }

    /**
     * showAlert: whether a missing network connection is also shown to the user.
     */
    public UserServices(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public boolean getLoggedInUserDetails(Context context, UserServiceListeners listener) {
        // GET with a null body and a null query; only the access-token header goes along.
        return request(context, R.string.user_details_api, null, ServerReuqestMethod.GET, listener);
    }

    public boolean requestCheckIn(Context context, UserServiceListeners listener) {
        // Check-in and check-out POST an empty JSONObject body, unlike the GET above, which passes
        // null.
        return request(context, R.string.check_in_api, new JSONObject(), ServerReuqestMethod.POST, listener);
    }

    public boolean requestCheckOut(Context context, UserServiceListeners listener) {
        return request(context, R.string.check_out_api, new JSONObject(), ServerReuqestMethod.POST, listener);
    }

    public boolean setNotifPreferences(Context context, JSONObject preferences, UserServiceListeners listener) {
        return request(context, R.string.notification_preferences_api, preferences, ServerReuqestMethod.POST, listener);
    }

    /**
     * params holds the image File at top level, so it goes as multipart.
     */
    public boolean updateImageField(Context context, JSONObject params, UserServiceListeners listener) {
        return request(context, R.string.profile_image_api, params, ServerReuqestMethod.POST, listener);
    }

    public boolean updateMultiSelectionField(Context context, JSONObject params, UserServiceListeners listener) {
        return request(context, R.string.profile_selection_api, params, ServerReuqestMethod.POST, listener);
    }

    /**
     * context and listener are final because the anonymous service below reads them when the
     * response arrives, after this method has returned.
     */
    private boolean request(final Context context, int api, JSONObject params, ServerReuqestMethod method, final UserServiceListeners listener) {
        if (!Utils.isNetworkConnected(context, showAlert)) {
            return false;
        }

        RUServiceBase service = new RUServiceBase(context, DeliverySystemUrl.getInstance(), api, null, params, RUServiceBase.getAccessTokenHeader(context), method) {

            @Override
            protected boolean onResponseReceived(String response, JSONObject json) throws JResponseError {
                // AUserDetail is built from the context as well as the JSON, and reaches the
                // caller through the JsonObj-typed onSuccess.
                if (listener != null) listener.onSuccess(new AUserDetail(context, json));
                return true;
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                // After the base class's own error handling, the listener gets onFailure; a forced
                // logout goes to its own listener method below instead.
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
