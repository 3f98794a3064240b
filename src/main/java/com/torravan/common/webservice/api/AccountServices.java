/*
 * Builds the login and registration bodies and sends both through one private request method as
 * POSTs to the delivery-system server. That method first checks connectivity, alerting the user
 * when there is none. It then starts an RUServiceBase subclass whose hooks turn the reply into an
 * AccessToken or forward failures to the listener. The boolean result comes straight from
 * ApiServiceUtils.callService.
 */
package com.torravan.common.webservice.api;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.registration.ARegistrationModel;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.ApiServiceBase.ServerReuqestMethod;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and registration; both answer with an access token and send none. A false return means
 * nothing was sent (no network) and no listener method is called.
 */
public class AccountServices {

    public interface AccountServiceListeners {
        void onSuccess(AccessToken accessToken);

        void onForceLogout(Exception e);

        void onFailure(Exception e);
    }

    private Context context;

    public AccountServices(Context context) {
        this.context = context;
    }

    public boolean doBasicLoginWithEmail(String email, String password, AccountServiceListeners listener) {
        JSONObject params = new JSONObject();
        try {
            // putOpt leaves a key out when its value is null, so a null email or password is
            // simply not sent.
            params.putOpt("email", email);
            params.putOpt("password", password);
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At doBasicLoginWithEmail(...) of AccountServices");
        }
        return request(R.string.login_api, params, listener);
    }

    public boolean doRegistration(ARegistrationModel registration, AccountServiceListeners listener) {
        JSONObject params = new JSONObject();
        try {
            // Each null field of the registration model is omitted the same way. A null
            // registration object throws here, before any network check.
            params.putOpt("firstName", registration.firstName);
            params.putOpt("lastName", registration.lastName);
            params.putOpt("email", registration.email);
            params.putOpt("password", registration.password);
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At doRegistration(...) of AccountServices");
        }
        return request(R.string.registration_api, params, listener);
    }

    private boolean request(int api, JSONObject params, final AccountServiceListeners listener) {
        // true also shows the missing connection to the user.
        if (!Utils.isNetworkConnected(context, true)) {
            return false;
        }

        // api is a string resource id, not a URL. The empty header map means no access token
        // header is added.
        RUServiceBase service = new RUServiceBase(context, DeliverySystemUrl.getInstance(), api, null, params, new HashMap<String, String>(), ServerReuqestMethod.POST) {

            @Override
            protected boolean onResponseReceived(String response, JSONObject json) throws JResponseError {
                // json is null when the body was not a JSON object; AccessToken receives that null
                // as it is.
                if (listener != null) listener.onSuccess(new AccessToken(json));
                return true;
            }

            @Override
            protected void onError(Exception e) {
                // The base class logs first, then the listener gets the same exception.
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
