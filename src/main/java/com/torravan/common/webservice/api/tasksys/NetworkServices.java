/*
 * Loads the task-system settings of the user's home network with an authenticated GET and passes
 * them to a NetworkServicesListener as TSNetworkSettings. getNetworkSettings formats the network
 * id into a string resource and resolves it through TaskSystemUrl. It then starts an anonymous
 * RUServiceBase with ApiServiceUtils.callService. Errors and forced logouts from the service, as
 * well as failures reported by callService, all reach the listener when it is non-null.
 */
package com.torravan.common.webservice.api.tasksys;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.tasksys.TSNetworkSettings;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.webservice.ApiServiceBase;
import com.torravan.common.webservice.api.RUServiceBase;
import com.torravan.common.webservice.url.TaskSystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import org.json.JSONObject;

public class NetworkServices {


    public interface NetworkServicesListener {
        void onSuccess(TSNetworkSettings networkSettings);

        void onFailure(Exception ex);

        void onForceLogout(Exception ex);
    }


    public void getNetworkSettings(final Context context, AUserDetail user, final NetworkServicesListener listeners) {


        // A null user or home network yields an empty id, and the request is still made with it.
        final String networkId = user != null ? (user.homeNetwork != null ? user.homeNetwork.networkId : "") : "";
        String currUrl = context.getString(R.string.network_settings_api, networkId);
        String requestUrl = TaskSystemUrl.getInstance().getUrl(context, currUrl, null);

        RUServiceBase service = new RUServiceBase(context, requestUrl, null, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.GET) {


            // Unlike the other services here, this override does not call the base implementation.
            // It builds TSNetworkSettings straight from responseJSON and always returns true after
            // notifying the listener.
            @Override
            protected boolean onResponseReceived(String responseString, JSONObject responseJSON) throws JResponseError {
                if (listeners != null) {
                    listeners.onSuccess(new TSNetworkSettings(responseJSON));
                }

                return true;
            }


            @Override
            protected void onError(Exception ex) {
                super.onError(ex);
                if (listeners != null) {
                    listeners.onFailure(ex);
                }
            }

            // The base logout handling runs before the listener is told, so listener code runs
            // after it.
            @Override
            protected void onForceLogout(Exception ex) {
                super.onForceLogout(ex);
                if (listeners != null) {
                    listeners.onForceLogout(ex);
                }
            }

        };
        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {
            }

            // Failures raised by callService itself end here, as do errors from onError above, so
            // the listener sees both through onFailure.
            @Override
            public void failure(JResponseError ex) {
                if (listeners != null) {
                    listeners.onFailure(ex);
                }
            }
        });
    }


}
