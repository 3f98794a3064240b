/*
 * Client calls for bundles in the task system. syncBundles POSTs a bucket's known bundles and
 * yields an ASyncBundlesResponse. getBundlesByIds POSTs a list of ids and yields a
 * BundleCollection. Each method builds its JSON first, then creates an anonymous RUServiceBase
 * from TaskSystemUrl, a string resource and the access-token header, and starts it with
 * ApiServiceUtils.callService. Results, errors and forced logouts are forwarded to the matching
 * listener interface, and each forward is skipped when the listener is null.
 */
package com.torravan.common.webservice.api.tasksys;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JQueryIResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.ASyncBundlesResponse;
import com.torravan.common.model.tasksys.bundle.BundleCollection;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.ApiServiceBase;
import com.torravan.common.webservice.api.RUServiceBase;
import com.torravan.common.webservice.url.TaskSystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleServices {

    public interface BundleServicesListener {
        void onSuccess(BundleCollection bundles);

        void onFailure(Exception e);

        void onForceLogout(Exception e);
    }


    /**
     * Listener for syncBundles. Success carries the sync response wrapped in ASyncBundlesResponse
     * rather than a collection.
     */
    public interface syncedBundleServicesListener {
        void onSuccess(ASyncBundlesResponse response);

        void onFailure(Exception e);

        void onForceLogout(Exception e);
    }


    /**
     * bucket must be non-null. Its id is read outside any null check, and the resulting
     * NullPointerException is not caught by the JSONException handler, so it reaches the caller
     * before any request is made.
     */
    public void syncBundles(final Context context, final ABucket bucket, AUserDetail user, final syncedBundleServicesListener listeners) {


        JSONObject requestParams = new JSONObject();
        try {
            if (user != null) {
                // putOpt skips null values, so if getTaskActionUserDetails returns null the key is
                // simply left out of the body.
                requestParams.putOpt("authenticatedUser", user.getTaskActionUserDetails());
            }

            requestParams.putOpt("bucketId", bucket.id);
            requestParams.putOpt("existingBundles", bucket.getSyncBundleRequest());
        } catch (JSONException e) {
            // A JSON failure is only logged. The request below still goes out with whatever keys
            // were added before it.
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " syncBundles() of BundleServices");
        }

        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.sync_bundles_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {


            // Reads nothing from the stream and returns false. This service reports success only
            // from onResponseReceived.
            @Override
            protected boolean onStreamReceived(InputStream responseStream) throws JResponseError {
                return false;
            }

            @Override
            protected boolean onResponseReceived(String responseString, JSONObject responseJSON) throws JResponseError {
                // The base handling runs first, and if it throws JResponseError the listener never
                // hears of success. Otherwise onSuccess fires whatever ret holds, and ret is
                // passed back unchanged.
                boolean ret = super.onResponseReceived(responseString, responseJSON);

                if (listeners != null) {
                    listeners.onSuccess(new ASyncBundlesResponse(responseJSON));
                }

                return ret;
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


    /**
     * The ids travel in the POST body and the tasker in query, which is passed to the
     * service separately from the body.
     */
    public void getBundlesByIds(final Context context, ArrayList<String> bundleIds, String tasker, final BundleServicesListener listeners) {


        JSONObject query = new JSONObject();
        JSONObject reqParams = new JSONObject();
        try {
            // Each id becomes one array element, stored in the body under the literal key "null".
            // For example, ids a and b give {"null":["a","b"]}.
            JSONArray bundleIdsArr = new JSONArray(bundleIds);
            reqParams.putOpt("null", bundleIdsArr);
            // With a null tasker, putOpt adds nothing and the query object is sent empty.
            query.putOpt("userId", tasker);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " getBundles() of BundleServices");
        }


        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.get_bundles_by_ids_api, query, reqParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {


            @Override
            protected boolean onStreamReceived(InputStream responseStream) throws JResponseError {

                JQueryIResults iresults = new JQueryIResults();
                // The stream is read as a collection of ABundle objects. The method returns true
                // once the listener has been notified.
                BundleCollection bundles = new BundleCollection(iresults.syncStreamObjectCollection(responseStream, ABundle.class));

                if (listeners != null) {
                    listeners.onSuccess(bundles);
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
        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {

            @Override
            public void processingRequest() {
            }

            // Failures raised by callService itself land here and go to the same onFailure that
            // onError above uses.
            @Override
            public void failure(JResponseError ex) {
                if (listeners != null) {
                    listeners.onFailure(ex);
                }
            }
        });
    }

}
