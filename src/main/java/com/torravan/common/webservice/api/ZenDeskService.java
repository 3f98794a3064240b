/*
 * Builds a feedback ticket from subject, body, requester name and email with the fixed tag
 * "android", and POSTs it to the delivery system's feedback API with the access-token header.
 * Unlike the other services here, it does no network check of its own. Instead it passes a
 * listener to ApiServiceUtils, so a missing connection becomes an onFailure call with the
 * net-connection error. The request's own errors and forced logouts reach onFailure through the
 * service hooks.
 */
package com.torravan.common.webservice.api;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.zendesk.AZendeskRequest;
import com.torravan.common.webservice.ApiServiceBase.ServerReuqestMethod;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import org.json.JSONObject;

/**
 * Posts a feedback ticket ({"ticket":{subject,comment{body},requester{name,email},tags}}) to the
 * delivery system. Every failure, no network included, reaches onFailure.
 */
public class ZenDeskService {

    public interface ZenDeskServiceListeners {
        void onSuccess(String message);

        void onFailure(Exception e);
    }

    private static final String FEEDBACK_TAG = "android";
    private static final String DEFAULT_SUCCESS_MSG = "Your feedback has been sent.";

    public boolean createFeedbackTicketSDK(Context context, String subject, String body, String name, String email, final ZenDeskServiceListeners listener) {
        JSONObject params = new AZendeskRequest(subject, body, name, email, FEEDBACK_TAG).toJson();

        RUServiceBase service = new RUServiceBase(context, DeliverySystemUrl.getInstance(), R.string.feedback_api, null, params, RUServiceBase.getAccessTokenHeader(context), ServerReuqestMethod.POST) {

            @Override
            protected boolean onResponseReceived(String response, JSONObject json) throws JResponseError {
                // The server's "message" is used when present; a null JSON or a missing key falls
                // back to DEFAULT_SUCCESS_MSG.
                String message = json != null ? json.optString("message", DEFAULT_SUCCESS_MSG) : DEFAULT_SUCCESS_MSG;
                if (listener != null) listener.onSuccess(message);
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
                // The listener has no logout method, so a forced logout is reported as a plain
                // failure after the base handling runs.
                if (listener != null) listener.onFailure(e);
            }
        };

        // Returns false when there is no connection, after onFailure has been called; returns true
        // once the request thread has started.
        return ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {
            }

            @Override
            public void failure(JResponseError e) {
                if (listener != null) listener.onFailure(e);
            }
        });
    }
}
