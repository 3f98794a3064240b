/*
 * Fetches the bucket list for the user's home network with an authenticated GET and hands the
 * parsed BucketCollection to a BucketServicesListener. getBuckets builds the URL first. It then
 * wraps response handling in an anonymous RUServiceBase whose callbacks forward to the listener.
 * Finally it starts that service through ApiServiceUtils.callService, whose own failure hook
 * reaches the same onFailure. Every listener call is skipped when the listener is null, so a null
 * listener just fires the request.
 */
package com.torravan.common.webservice.api.tasksys;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JQueryIResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.tasksys.bucket.BucketCollection;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.webservice.ApiServiceBase;
import com.torravan.common.webservice.api.RUServiceBase;
import com.torravan.common.webservice.url.TaskSystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import java.io.InputStream;

import org.json.JSONObject;

public class BucketServices {


    /**
     * Callbacks for getBuckets. onFailure can be reached either from the service's onError or from
     * the callService failure hook.
     */
    public interface BucketServicesListener {
        void onSuccess(BucketCollection buckets);

        void onFailure(Exception e);

        void onForceLogout(Exception e);
    }


    public void getBuckets(final Context context, AUserDetail user, final BucketServicesListener listeners) {


        // A null user or a user with no home network yields an empty id, and the request is still
        // sent with that empty string formatted into buckets_api.
        final String networkId = user != null ? (user.homeNetwork != null ? user.homeNetwork.networkId : "") : "";

        String currUrl = context.getString(R.string.buckets_api, networkId);
        // The formatted path is resolved into a full request URL by TaskSystemUrl, with no extra
        // query parameters.
        String requestUrl = TaskSystemUrl.getInstance().getUrl(context, currUrl, null);

        RUServiceBase service = new RUServiceBase(context, requestUrl, null, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.GET) {


            // Parses the whole response stream into buckets, notifies the listener, then returns
            // true. The onResponseReceived override below only defers to the base class.
            @Override
            protected boolean onStreamReceived(InputStream responseStream) throws JResponseError {
                JQueryIResults iresults = new JQueryIResults();
                BucketCollection buckets = new BucketCollection(iresults.syncStreamObjectCollection(responseStream), true);

                if (listeners != null) {
                    listeners.onSuccess(buckets);
                }

                return true;
            }

            @Override
            protected boolean onResponseReceived(String responseString, JSONObject responseJSON) throws JResponseError {

                return super.onResponseReceived(responseString, responseJSON);
            }


            @Override
            protected void onError(Exception ex) {
                super.onError(ex);
                if (listeners != null) {
                    listeners.onFailure(ex);
                }
            }

            @Override
            protected void onForceLogout(Exception ex) {
                super.onForceLogout(ex);
                if (listeners != null) {
                    listeners.onForceLogout(ex);
                }
            }

        };
        // No progress feedback is given, since processingRequest is empty. Only the failure hook
        // is passed on.
        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {

            @Override
            public void processingRequest() {
            }

            @Override
            public void failure(JResponseError ex) {
                if (listeners != null) {
                    listeners.onFailure(ex);
                }
            }
        });
    }

}
