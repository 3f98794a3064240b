/*
 * Covers the delivery-system job endpoints: reads, job actions, body builders that prepare action
 * requests in advance, and a streamed sync. Each public call picks a string resource path,
 * formatting in ids where the endpoint needs them, and sends it with the access token header. Most
 * calls go through the private request method. Its Result argument decides which onSuccess
 * overload receives the reply and which model parses it. Sync uses its own subclass that consumes
 * the response stream directly. Action bodies share the jobId and screenName shape from
 * actionRequest, and any body with a top-level File is sent as multipart by the base class.
 */
package com.torravan.common.webservice.api;

import android.content.Context;
import android.location.Location;

import com.torravan.common.R;
import com.torravan.common.model.JQueryIResults;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.model.job.AJobCourierWatch;
import com.torravan.common.model.job.AJobRedeliveryReason;
import com.torravan.common.model.job.AJobRedeliveryRequest;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.ASyncRequest;
import com.torravan.common.model.job.ASyncRequestJob;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.user.ABridgeInfo;
import com.torravan.common.model.user.ACoordinate;
import com.torravan.common.model.user.ACourierInfo;
import com.torravan.common.model.user.info.AUserInfoDetail;
import com.torravan.common.utility.CurrentLocation;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.ApiServiceBase.ServerReuqestMethod;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery-system job calls. Each returns false when nothing was sent (no network); then no
 * listener method is called. Callbacks arrive on the request's background thread.
 */
public class JobServices {

    public interface JobServiceListeners {
        void onSuccess();

        void onSuccess(JQueryResults results);

        void onSuccess(AJobResponse job);

        void onFailure(Exception e);

        void onForceLogout(Exception e);
    }

    public interface JobServiceISListeners {
        void onProgressUpdate(int completed, int total, String message);

        void onUpdateRequest(ArrayList<AJobResponse> jobs);

        void onDeleteRequest(ArrayList<String> ids);

        void onSuccess();

        void onFailure(Exception e);

        void onForceLogout(Exception e);
    }

    /** Which onSuccess overload a response goes to, and how it is built. */
    private enum Result { NONE, JOB, LOGS, COLLECTION }

    /**
     * Action keys formatted into job_action_api together with the job id. Takeover, revert-pickup,
     * pickup and signed-pickup keys come from AJobAction instead.
     */
    private static final String TAKE_ACTION = "TAKE";
    private static final String IGNORE_ACTION = "IGNORE";
    private static final String REJECT_ACTION = "REJECT";
    private static final String FORCE_COMPLETE_ACTION = "FORCECOMPLETE";
    private static final String FORCE_PICKUP_ACTION = "FORCEPICKUP";
    private static final String CANCEL_ACTION = "CANCEL";
    private static final String ASSIGN_ACTION = "ASSIGN";
    private static final String ASSIGN_NETWORK_ACTION = "ASSIGNTONETWORK";
    private static final String REROUTE_ACTION = "REROUTE";
    private static final String REDELIVERY_ACTION = "REDELIVERY";
    private static final String BOOST_ACTION = "BOOST";
    private static final String COMPLETE_ACTION = "COMPLETE";

    /**
     * Passed to every connectivity check made by this instance.
     */
    private boolean showAlert;

    /**
     * Defaults to showing the missing-connection alert.
     */
    public JobServices() {
        this(true);
    }

    /**
     * showAlert: whether a missing network connection is also shown to the user.
     */
    public JobServices(boolean showAlert) {
        this.showAlert = showAlert;
    }

    //- sync

    /**
     * Posts the id and timestamp of every known job; the streamed answer reaches the listener in
     * batches (updates, deletes, progress) and then onSuccess().
     */
    public boolean syncCourierJobs(Context context, ArrayList<AJobResponse> currentJobs, final JobServiceISListeners listener) {
        if (!Utils.isNetworkConnected(context, showAlert)) {
            return false;
        }

        ArrayList<ASyncRequestJob> jobs = new ArrayList<>();
        // A null list sends an empty job list rather than failing.
        if (currentJobs != null) {
            for (AJobResponse job : currentJobs) {
                jobs.add(new ASyncRequestJob(job.id, job.timestamp));
            }
        }

        // The sync body is the ASyncRequest JSON of these id and timestamp pairs.
        RUServiceBase service = new RUServiceBase(context, DeliverySystemUrl.getInstance(), R.string.sync_jobs_api, null, new ASyncRequest(jobs).toJson(), RUServiceBase.getAccessTokenHeader(context), ServerReuqestMethod.POST) {

            @Override
            protected boolean onStreamReceived(InputStream responseStream) throws JResponseError {
                // The JQueryIResults constructor reads the whole stream and calls this listener
                // while it parses. By the time it returns, every batch has been delivered.
                new JQueryIResults(new JQueryIResults.JQueryIResultsListener() {
                    @Override
                    public void onUpdateRequested(ArrayList<? extends JsonObj> collection) {
                        // The list is cleared after this call, so a copy is handed on.
                        ArrayList<AJobResponse> updated = new ArrayList<>();
                        for (JsonObj job : collection) {
                            // Assumes every item in the collection is an AJobResponse. Any other
                            // type throws ClassCastException, which execute turns into onError.
                            updated.add((AJobResponse) job);
                        }
                        if (listener != null) listener.onUpdateRequest(updated);
                    }

                    @Override
                    public void onDeleteRequested(ArrayList<String> deleteIds) {
                        if (listener != null) listener.onDeleteRequest(new ArrayList<>(deleteIds));
                    }

                    @Override
                    public void onProgressUpdated(int currProg, int totalProg, String label) {
                        if (listener != null) listener.onProgressUpdate(currProg, totalProg, label);
                    }
                }, responseStream);

                // Reached only when parsing finished without throwing. A JResponseError from the
                // parser goes to onError instead, and onSuccess is skipped.
                if (listener != null) listener.onSuccess();
                // true tells the base class the stream was consumed, so it does not try to read it
                // as text.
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
        return call(context, service);
    }

    //- reads

    public boolean getJobDetailsForJobId(Context context, String jobId, JobServiceListeners listener) {
        // The job id is formatted into the path; a GET with Result.JOB delivers an AJobResponse.
        return request(context, url(context, context.getString(R.string.job_details_api, jobId), null), null, ServerReuqestMethod.GET, Result.JOB, null, listener);
    }

    /**
     * Tells the server the courier is looking at a queued job; success is onSuccess().
     */
    public boolean courierLookingForJobId(Context context, AJobResponse job, JobServiceListeners listener) {
        // job must be non-null, since its id and state are read here. The state is sent under the
        // key info.
        JSONObject watch = new JSONObject();
        try {
            watch.putOpt("jobId", job.id);
            watch.putOpt("info", job.state);
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At courierLookingForJobId(...) of JobServices");
        }
        JSONObject params = new AJobCourierWatch(watch).toJson();
        // Result.NONE means the reply body is ignored and the plain onSuccess() is called.
        return request(context, url(context, context.getString(R.string.job_watch_api, job.id), null), params, ServerReuqestMethod.POST, Result.NONE, null, listener);
    }

    public boolean getActivityLogs(Context context, String jobId, JobServiceListeners listener) {
        // Result.LOGS parses the reply with JQueryResults without an item class.
        return request(context, url(context, context.getString(R.string.job_logs_api, jobId), null), null, ServerReuqestMethod.GET, Result.LOGS, null, listener);
    }

    public boolean getAllCourierCompletedJobs(Context context, int page, JobServiceListeners listener) {
        // The page number travels as the string query value page; for example page 2 gives
        // {"page":"2"} to getUrl.
        return request(context, url(context, context.getString(R.string.completed_jobs_api), query("page", String.valueOf(page))), null, ServerReuqestMethod.GET, Result.COLLECTION, AJobResponse.class, listener);
    }

    public boolean getDispatchDrivers(Context context, String jobId, String parentId, JobServiceListeners listener) {
        // A null parentId leaves the query object empty, because putOpt skips null values.
        return request(context, url(context, context.getString(R.string.dispatch_drivers_api, jobId), query("parentId", parentId)), null, ServerReuqestMethod.GET, Result.COLLECTION, AUserInfoDetail.class, listener);
    }

    public boolean getDispatchNetworks(Context context, String jobId, JobServiceListeners listener) {
        // Each COLLECTION read names the item class that JQueryResults maps the reply into.
        return request(context, url(context, context.getString(R.string.dispatch_networks_api, jobId), null), null, ServerReuqestMethod.GET, Result.COLLECTION, ACourierInfo.class, listener);
    }

    public boolean getBridges(Context context, String jobId, String parentId, JobServiceListeners listener) {
        return request(context, url(context, context.getString(R.string.dispatch_bridges_api, jobId), query("parentId", parentId)), null, ServerReuqestMethod.GET, Result.COLLECTION, ABridgeInfo.class, listener);
    }

    public boolean getJobRedeliveryReasons(Context context, String jobId, JobServiceListeners listener) {
        return request(context, url(context, context.getString(R.string.redelivery_reasons_api, jobId), null), null, ServerReuqestMethod.GET, Result.COLLECTION, AJobRedeliveryReason.class, listener);
    }

    //- actions; each answers with the updated job through onSuccess(AJobResponse)

    public boolean doActionTakeJob(Context context, String jobId, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, TAKE_ACTION, actionRequest(jobId, screenName, null, null), listener);
    }

    public boolean doActionTakeOverJob(Context context, String jobId, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, AJobAction.TAKEOVER_ACTION, actionRequest(jobId, screenName, null, null), listener);
    }

    public boolean doActionIgnoreJob(Context context, String jobId, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, IGNORE_ACTION, actionRequest(jobId, screenName, null, null), listener);
    }

    public boolean doActionRevertPickupJob(Context context, String jobId, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, AJobAction.REVERT_PICKUP_ACTION, actionRequest(jobId, screenName, null, null), listener);
    }

    public boolean doActionRejectJob(Context context, String jobId, String reason, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, REJECT_ACTION, actionRequest(jobId, screenName, "reason", reason), listener);
    }

    public boolean doActionForceCompleteJob(Context context, String jobId, String reason, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, FORCE_COMPLETE_ACTION, actionRequest(jobId, screenName, "reason", reason), listener);
    }

    public boolean doActionForcePickupJob(Context context, String jobId, String reason, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, FORCE_PICKUP_ACTION, actionRequest(jobId, screenName, "reason", reason), listener);
    }

    public boolean doActionCancelJob(Context context, String jobId, String reason, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, CANCEL_ACTION, actionRequest(jobId, screenName, "reason", reason), listener);
    }

    public boolean doActionAssignDriverJob(Context context, String jobId, String driverId, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, ASSIGN_ACTION, actionRequest(jobId, screenName, "driverId", driverId), listener);
    }

    public boolean doActionAssignNetworkJob(Context context, String jobId, String networkId, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, ASSIGN_NETWORK_ACTION, actionRequest(jobId, screenName, "networkId", networkId), listener);
    }

    public boolean doActionReRouteJob(Context context, String jobId, String bridgeId, String screenName, JobServiceListeners listener) {
        return doAction(context, jobId, REROUTE_ACTION, actionRequest(jobId, screenName, "bridgeId", bridgeId), listener);
    }

    public boolean doActionRedeliveryJob(Context context, String jobId, String reasonKey, String comments, JobServiceListeners listener) {
        // The redelivery body comes from AJobRedeliveryRequest and carries no screenName.
        return doAction(context, jobId, REDELIVERY_ACTION, new AJobRedeliveryRequest(reasonKey, comments, jobId).toJson(), listener);
    }

    /**
     * amount is the text the user typed.
     */
    public boolean doActionBoostJob(Context context, String jobId, String amount, String screenName, JobServiceListeners listener) {
        // Sent unparsed under the key amount.
        return doAction(context, jobId, BOOST_ACTION, actionRequest(jobId, screenName, "amount", amount), listener);
    }

    /**
     * Sent as multipart: jobId, name and the signature file.
     */
    public boolean doActionCompleteJob(Context context, String jobId, String customerName, File signature, JobServiceListeners listener) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("jobId", jobId);
            params.putOpt("name", customerName);
            // A File here makes the body multipart. A null signature is omitted by putOpt, so the
            // body then goes out as plain JSON.
            params.putOpt("signature", signature);
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At doActionCompleteJob(...) of JobServices");
        }
        return doAction(context, jobId, COMPLETE_ACTION, params, listener);
    }

    /** Sends a body from getPickupActionRequest (possibly replayed from the pending actions). */
    public boolean doActionPickupJob(Context context, JSONObject request, JobServiceListeners listener) {
        // The job id in the path is read back from the body. A body without jobId yields an empty
        // string through optString.
        return doAction(context, request.optString("jobId"), AJobAction.PICKUP_ACTION, request, listener);
    }

    /** Sends a body from getSignedPickupActionRequest. */
    public boolean doActionSignedPickupJob(Context context, JSONObject request, JobServiceListeners listener) {
        return doAction(context, request.optString("jobId"), AJobAction.SIGNED_PICKUP_ACTION, request, listener);
    }

    /** Sends a body from getCompleteActionNewRequest. */
    public boolean doActionCompleteJobNew(Context context, JSONObject request, JobServiceListeners listener) {
        return doAction(context, request.optString("jobId"), COMPLETE_ACTION, request, listener);
    }

    //- request builders (no I/O)

    public JSONObject getPickupActionRequest(String jobId, String screenName) {
        // The body carries jobId, screenName and, when a valid fix exists, userLocation.
        JSONObject request = actionRequest(jobId, screenName, null, null);
        addUserLocation(request);
        return request;
    }

    /**
     * Flat body with the signature File at top level, so it is sent as multipart.
     */
    public JSONObject getSignedPickupActionRequest(String jobId, String name, String notes, File signature) {
        JSONObject request = new JSONObject();
        try {
            request.putOpt("jobId", jobId);
            request.putOpt("name", name);
            request.putOpt("notes", notes);
            // A null notes or signature is left out; without the File the body is sent as JSON
            // instead of multipart.
            request.putOpt("signature", signature);
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At getSignedPickupActionRequest(...) of JobServices");
        }
        addUserLocation(request);
        return request;
    }

    /**
     * jobId and screenName plus every key of each task's toJson at top level (files included).
     */
    public JSONObject getCompleteActionNewRequest(String jobId, String screenName, AJobAction action) {
        // A null action or task list leaves just jobId, screenName and the location.
        JSONObject request = actionRequest(jobId, screenName, null, null);
        try {
            if (action != null && action.taskList != null) {
                for (ATask task : action.taskList) {
                    JSONObject taskJson = task.toJson();
                    Iterator<String> keys = taskJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // putOpt replaces existing keys, so a task key repeats an earlier one or
                        // jobId or screenName, the later value wins. For example, two tasks both
                        // setting notes keep the second.
                        request.putOpt(key, taskJson.opt(key));
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At getCompleteActionNewRequest(...) of JobServices");
        }
        addUserLocation(request);
        return request;
    }

    //- helpers

    private JSONObject actionRequest(String jobId, String screenName, String key, String value) {
        JSONObject request = new JSONObject();
        try {
            request.putOpt("jobId", jobId);
            request.putOpt("screenName", screenName);
            // A null key adds nothing. A non-null key with a null value is dropped by putOpt.
            if (key != null) {
                request.putOpt(key, value);
            }
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At actionRequest(...) of JobServices");
        }
        return request;
    }

    /**
     * Adds "userLocation" only for a valid fix; otherwise OfflineActionRequestor asks for one.
     */
    private void addUserLocation(JSONObject request) {
        Location location = CurrentLocation.getLocation();
        if (RUServiceBase.isValidLocation(location)) {
            try {
                request.putOpt("userLocation", new ACoordinate(location).toJson());
            } catch (JSONException e) {
                Log.e("ash_api", e.getMessage() + " At addUserLocation(...) of JobServices");
            }
        }
    }

    private static JSONObject query(String key, String value) {
        JSONObject query = new JSONObject();
        try {
            // A null value leaves the object empty, so no query parameter is added.
            query.putOpt(key, value);
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At query(...) of JobServices");
        }
        return query;
    }

    private static String url(Context context, String api, JSONObject query) {
        return DeliverySystemUrl.getInstance().getUrl(context, api, query);
    }

    private boolean doAction(Context context, String jobId, String actionKey, JSONObject params, JobServiceListeners listener) {
        // The job id and action key fill the resource's format arguments in that order.
        String api = context.getString(R.string.job_action_api, jobId, actionKey);
        return request(context, url(context, api, null), params, ServerReuqestMethod.POST, Result.JOB, null, listener);
    }

    private boolean request(final Context context, String url, JSONObject params, ServerReuqestMethod method, final Result result, final Class<? extends JsonObj> mapClass, final JobServiceListeners listener) {
        if (!Utils.isNetworkConnected(context, showAlert)) {
            return false;
        }

        // Every call made through here sends the access token header.
        RUServiceBase service = new RUServiceBase(context, url, params, RUServiceBase.getAccessTokenHeader(context), method) {

            @Override
            protected boolean onResponseReceived(String response, JSONObject json) throws JResponseError {
                // With no listener the reply is still marked handled, so the base class logs
                // nothing.
                if (listener == null) {
                    return true;
                }
                // json may be null when the body was not a JSON object; each model constructor
                // receives it as it is.
                switch (result) {
                    case JOB:
                        listener.onSuccess(new AJobResponse(json));
                        break;
                    case LOGS:
                        listener.onSuccess(new JQueryResults(json));
                        break;
                    case COLLECTION:
                        // mapClass is only non-null for COLLECTION calls, which pass the item
                        // class to JQueryResults.
                        listener.onSuccess(new JQueryResults(json, mapClass));
                        break;
                    default:
                        listener.onSuccess();
                        break;
                }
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
        return call(context, service);
    }

    /**
     * The connection was checked just before, so a failure here only means it dropped in
     * between; the false return tells the caller.
     */
    private static boolean call(Context context, RUServiceBase service) {
        return ApiServiceUtils.callService(context, service, null);
    }
}
