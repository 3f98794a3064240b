/*
 * Sends task-system requests to a remote service as POST calls and hands the parsed replies back
 * through callback interfaces. Each send method builds a JSONObject body and wraps it in an
 * anonymous RUServiceBase. That service is aimed at TaskSystemUrl with an endpoint given as a
 * string resource and carries an access-token header, and it is then passed to
 * ApiServiceUtils.callService. Bundle sync reports an ASyncTasksResponse through
 * TaskServicesListener, and each of the seven action kinds reports an ATaskActionResponse through
 * TaskServiceActionListener. Action bodies are built in two steps: a get…Request method merges the
 * common bundle id and task keys with one action's JSON under that action's own key, and the
 * matching execute overload sends the body.
 */
package com.torravan.common.webservice.api.tasksys;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.tasksys.actions.ATaskActionCommonRequest;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskConfirmAction;
import com.torravan.common.model.tasksys.actions.ATaskCustomPropertyAction;
import com.torravan.common.model.tasksys.actions.ATaskExceptionAction;
import com.torravan.common.model.tasksys.actions.ATaskInputTextAction;
import com.torravan.common.model.tasksys.actions.ATaskMultiAction;
import com.torravan.common.model.tasksys.actions.ATaskPhotoAction;
import com.torravan.common.model.tasksys.actions.ATaskSignAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.tasks.ASyncTasksResponse;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.ApiServiceBase;
import com.torravan.common.webservice.api.RUServiceBase;
import com.torravan.common.webservice.url.TaskSystemUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields, and every method builds its body and service object locally, so calls
 * on one instance share no state.
 */
public class TaskServices {

    /**
     * Receives the outcome of syncTasksForBundle: onSuccess gets the reply JSON wrapped in
     * ASyncTasksResponse, onForceLogout runs after the service base has handled the forced logout,
     * and onFailure gets errors from both the service's onError and callService's failure
     * callback.
     */
    public interface TaskServicesListener {
        void onSuccess(ASyncTasksResponse syncTasksResponse);
        void onForceLogout(Exception e);
        void onFailure(Exception e);
    }

    /**
     * Posts the user's details and the bundle's existing-task state, then reports the server's
     * reply through listeners. Either user or bundle may be null; their keys are then left out,
     * and with both null the body is an empty JSON object. A null listeners still sends the
     * request, but nothing is reported back.
     */
    public void syncTasksForBundle(Context context, ABundle bundle, AUserDetail user, final TaskServicesListener listeners) {
        JSONObject requestParams = new JSONObject();
        try {
            // putOpt from org.json skips a null value, so a user whose task action details are
            // null adds no "authenticatedUser" key.
            if(user != null) {
                // Add user details
                requestParams.putOpt("authenticatedUser", user.getTaskActionUserDetails());
            }

            // Both bundle keys depend only on bundle being non-null; if bundleId or
            // getSyncTaskRequest() is null, putOpt omits just that key.
            if(bundle != null) {
                // Add bundle id
                requestParams.putOpt("bundleId", bundle.bundleId);

                // Add existing tasks' request
                requestParams.putOpt("existingTasks", bundle.getSyncTaskRequest());
            }
        } catch (JSONException e) {
            // A JSONException stops filling the body but not the call: the request is still sent
            // with whatever keys were added before the failure.
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " syncTasksForBundle() of TasksServices");
        }

        // The endpoint is passed as a resource id beside TaskSystemUrl, the header comes from
        // getAccessTokenHeader(context) when the service is built, and requestParams travels as
        // the POST body.
        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.sync_bundle_tasks_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {

            @Override
            protected boolean onResponseReceived(String response, JSONObject JSON) throws JResponseError {
                // super runs first, so the base handling of the reply happens before the listener
                // sees it, and a JResponseError thrown there skips onSuccess. The listener is
                // notified whatever boolean super returns, and that same boolean is returned.
                boolean status = super.onResponseReceived(response, JSON);
                if(listeners != null){
                    listeners.onSuccess(new ASyncTasksResponse(JSON));
                }
                return status;
            }

            @Override
            protected boolean onStreamReceived(InputStream stream) throws JResponseError {
                return false;
            }

            @Override
            protected void onError(Exception e) {
                // The base error handling runs first, then the same exception goes on to
                // onFailure.
                super.onError(e);
                if(listeners != null){
                    listeners.onFailure(e);
                }
            }

            @Override
            protected void onForceLogout(Exception e) {
                // Kept apart from onFailure, so the caller can treat a forced logout differently
                // from an ordinary error.
                super.onForceLogout(e);
                if(listeners != null){
                    listeners.onForceLogout(e);
                }
            }
        };

        // callService takes the built service; its own failure path carries a JResponseError,
        // which joins the same onFailure used by onError.
        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            // Left empty: no in-progress state is passed on to the listener.
            @Override
            public void processingRequest() {

            }

            @Override
            public void failure(JResponseError jResponseError) {
                // JResponseError is handed over as a plain Exception, so a caller can check its
                // type to tell a callService failure from one raised in onError.
                if(listeners != null){
                    listeners.onFailure(jResponseError);
                }
            }
        });
    }

    /***************
     *   Actions
     */

    public interface TaskServiceActionListener {
        /**
         * Every execute…Action method reports through this interface, and onSuccess always gets an
         * ATaskActionResponse built from the reply JSON, whichever action kind was sent.
         */
        void onSuccess(ATaskActionResponse taskActionResponse);
        void onForceLogout(Exception e);
        void onFailure(Exception e);
    }

    /**
     * Builds the confirm-action body: the common part from ATaskActionCommonRequest plus
     * confirmAction's JSON under "confirmationAction". If toJson throws, the empty object from the
     * line below is returned; if putOpt throws, the common part comes back without the action key.
     * A null confirmAction raises a NullPointerException, which this catch does not handle.
     */
    public JSONObject getConfirmActionRequest(ATaskConfirmAction confirmAction, int taskBundleId, JSONArray taskKeys) {
        JSONObject requestParams = new JSONObject();
        try {
            // This replaces the placeholder instead of adding to it, so the action key goes into
            // the object built from taskBundleId and taskKeys.
            requestParams = new ATaskActionCommonRequest(taskBundleId, taskKeys).toJson();
            requestParams.putOpt("confirmationAction", confirmAction.getActionJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " getConfirmActionRequest(...) of TasksServices");
        }
        return requestParams;
    }

    public void executeConfirmAction(Context context, ATaskConfirmAction confirmAction, int taskBundleId, JSONArray taskKeys, final TaskServiceActionListener listeners) {
        // Builds the body with getConfirmActionRequest and sends it through the JSONObject
        // overload, so both entry points share one endpoint and one callback path.
        JSONObject requestParams = getConfirmActionRequest(confirmAction, taskBundleId, taskKeys);
        executeConfirmAction(context, requestParams, listeners);
    }

    /**
     * Entry point for a body that is already built, for example one from getConfirmActionRequest
     * that the caller has adjusted; it is posted unchanged to confirm_action_api.
     */
    public void executeConfirmAction(Context context, JSONObject requestParams, final TaskServiceActionListener listeners) {

        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.confirm_action_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {
            @Override
            protected boolean onResponseReceived(String response, JSONObject JSON) throws JResponseError {
                // Unlike bundle sync, super.onResponseReceived is not called, and true is returned
                // for every reply, so the listener alone handles the parsed ATaskActionResponse.
                if (listeners != null) {
                    listeners.onSuccess(new ATaskActionResponse(JSON));
                }
                return true;
            }

            @Override
            protected void onError(Exception e) {
                // Base error handling first, then the caller is told through onFailure.
                super.onError(e);
                if(listeners != null){
                    listeners.onFailure(e);
                }
            }

            @Override
            protected void onForceLogout(Exception e) {
                super.onForceLogout(e);
                if(listeners != null){
                    listeners.onForceLogout(e);
                }
            }
        };

        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {

            }

            @Override
            public void failure(JResponseError jResponseError) {
                // Failures from callService arrive here as JResponseError and share onFailure with
                // errors from the service itself.
                if(listeners != null){
                    listeners.onFailure(jResponseError);
                }
            }
        });
    }

    /**
     * Same layout as the confirm body, with the input action's JSON under "userInputAction"; the
     * same partial results apply when a JSONException is caught.
     */
    public JSONObject getUserInputActionRequest(ATaskInputTextAction inputAction, int taskBundleId, JSONArray taskKeys) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams = new ATaskActionCommonRequest(taskBundleId, taskKeys).toJson();
            requestParams.putOpt("userInputAction", inputAction.getActionJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " getUserInputActionRequest(...) of TasksServices");
        }
        return requestParams;
    }

    public void executeUserInputAction(Context context, ATaskInputTextAction inputAction, int taskBundleId, JSONArray taskKeys, final TaskServiceActionListener listeners) {
        // Builds the body with getUserInputActionRequest and posts it to input_text_action_api
        // through the overload below.
        JSONObject requestParams = getUserInputActionRequest(inputAction, taskBundleId, taskKeys);
        executeUserInputAction(context, requestParams, listeners);
    }

    public void executeUserInputAction(Context context, JSONObject requestParams, final TaskServiceActionListener listeners) {

        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.input_text_action_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {
            @Override
            protected boolean onResponseReceived(String response, JSONObject JSON) throws JResponseError {
                // true is returned whether or not a listener is registered, and super is not
                // called.
                if (listeners != null) {
                    listeners.onSuccess(new ATaskActionResponse(JSON));
                }
                return true;
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                if(listeners != null){
                    listeners.onFailure(e);
                }
            }

            @Override
            protected void onForceLogout(Exception e) {
                super.onForceLogout(e);
                if(listeners != null){
                    listeners.onForceLogout(e);
                }
            }
        };

        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {

            }

            @Override
            public void failure(JResponseError jResponseError) {
                if(listeners != null){
                    listeners.onFailure(jResponseError);
                }
            }
        });
    }

    /**
     * The ATaskSignAction passed in as confirmAction is sent under "photoSignAction" on top of the
     * common bundle id and task keys.
     */
    public JSONObject getPhotoSignActionRequest(ATaskSignAction confirmAction, int taskBundleId, JSONArray taskKeys) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams = new ATaskActionCommonRequest(taskBundleId, taskKeys).toJson();
            requestParams.putOpt("photoSignAction", confirmAction.getActionJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " getPhotoSignActionRequest(...) of TasksServices");
        }
        return requestParams;
    }

    public void executePhotoSignAction(Context context, ATaskSignAction photoSignAction, int taskBundleId, JSONArray taskKeys, final TaskServiceActionListener listeners) {
        // Builds the body with getPhotoSignActionRequest and posts it to photo_sign_action_api
        // through the overload below.
        JSONObject requestParams = getPhotoSignActionRequest(photoSignAction, taskBundleId, taskKeys);
        executePhotoSignAction(context, requestParams, listeners);
    }

    public void executePhotoSignAction(Context context, JSONObject requestParams, final TaskServiceActionListener listeners) {

        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.photo_sign_action_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {
            @Override
            protected boolean onResponseReceived(String response, JSONObject JSON) throws JResponseError {
                // Reply handling is the same as for the other actions: no call to super, the
                // listener gets an ATaskActionResponse, and true is returned.
                if (listeners != null) {
                    listeners.onSuccess(new ATaskActionResponse(JSON));
                }
                return true;
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                if(listeners != null){
                    listeners.onFailure(e);
                }
            }

            @Override
            protected void onForceLogout(Exception e) {
                super.onForceLogout(e);
                if(listeners != null){
                    listeners.onForceLogout(e);
                }
            }
        };

        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {

            }

            @Override
            public void failure(JResponseError jResponseError) {
                if(listeners != null){
                    listeners.onFailure(jResponseError);
                }
            }
        });
    }

    /**
     * The photo action's JSON goes under "photoAction"; on a JSONException the caller gets either
     * the empty object or the common part alone.
     */
    public JSONObject getPhotoActionRequest(ATaskPhotoAction photoAction, int taskBundleId, JSONArray taskKeys) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams = new ATaskActionCommonRequest(taskBundleId, taskKeys).toJson();
            requestParams.putOpt("photoAction", photoAction.getActionJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " getPhotoActionRequest(...) of TasksServices");
        }
        return requestParams;
    }

    public void executePhotoAction(Context context, ATaskPhotoAction photoAction, int taskBundleId, JSONArray taskKeys, final TaskServiceActionListener listeners) {
        // Builds the body with getPhotoActionRequest and posts it to photo_action_api through the
        // overload below.
        JSONObject requestParams = getPhotoActionRequest(photoAction, taskBundleId, taskKeys);
        executePhotoAction(context, requestParams, listeners);
    }

    public void executePhotoAction(Context context, JSONObject requestParams, final TaskServiceActionListener listeners) {

        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.photo_action_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {
            @Override
            protected boolean onResponseReceived(String response, JSONObject JSON) throws JResponseError {
                if (listeners != null) {
                    listeners.onSuccess(new ATaskActionResponse(JSON));
                }
                return true;
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                // onError in the base runs before onFailure, as in every other service built here.
                if(listeners != null){
                    listeners.onFailure(e);
                }
            }

            @Override
            protected void onForceLogout(Exception e) {
                super.onForceLogout(e);
                if(listeners != null){
                    listeners.onForceLogout(e);
                }
            }
        };

        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {

            }

            @Override
            public void failure(JResponseError jResponseError) {
                if(listeners != null){
                    listeners.onFailure(jResponseError);
                }
            }
        });
    }

    /**
     * The custom property action's JSON goes under "customPropertyAction" on the common request
     * object.
     */
    public JSONObject getCustomPropertyActionRequest(ATaskCustomPropertyAction customPropertyAction, int taskBundleId, JSONArray taskKeys) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams = new ATaskActionCommonRequest(taskBundleId, taskKeys).toJson();
            requestParams.putOpt("customPropertyAction", customPropertyAction.getActionJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " getCustomPropertyActionRequest(...) of TasksServices");
        }
        return requestParams;
    }

    public void executeCustomPropertyAction(Context context, ATaskCustomPropertyAction customPropertyAction, int taskBundleId, JSONArray taskKeys, final TaskServiceActionListener listeners) {
        // Builds the body with getCustomPropertyActionRequest and posts it to
        // custom_property_action_api through the overload below.
        JSONObject requestParams = getCustomPropertyActionRequest(customPropertyAction, taskBundleId, taskKeys);
        executeCustomPropertyAction(context, requestParams, listeners);
    }

    public void executeCustomPropertyAction(Context context, JSONObject requestParams, final TaskServiceActionListener listeners) {

        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.custom_property_action_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {
            @Override
            protected boolean onResponseReceived(String response, JSONObject JSON) throws JResponseError {
                if (listeners != null) {
                    listeners.onSuccess(new ATaskActionResponse(JSON));
                }
                return true;
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                if(listeners != null){
                    listeners.onFailure(e);
                }
            }

            @Override
            protected void onForceLogout(Exception e) {
                // The base force-logout handling completes before the listener's onForceLogout
                // runs.
                super.onForceLogout(e);
                if(listeners != null){
                    listeners.onForceLogout(e);
                }
            }
        };

        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {

            }

            @Override
            public void failure(JResponseError jResponseError) {
                if(listeners != null){
                    listeners.onFailure(jResponseError);
                }
            }
        });
    }

    /**
     * The ATaskExceptionAction's JSON goes under "selectAndInputAction", a key that does not match
     * the method name; changing it changes what exception_action_api receives.
     */
    public JSONObject getExceptionActionRequest(ATaskExceptionAction inputAction, int taskBundleId, JSONArray taskKeys) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams = new ATaskActionCommonRequest(taskBundleId, taskKeys).toJson();
            requestParams.putOpt("selectAndInputAction", inputAction.getActionJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " getExceptionActionRequest(...) of TasksServices");
        }
        return requestParams;
    }

    public void executeExceptionAction(Context context, ATaskExceptionAction inputAction, int taskBundleId, JSONArray taskKeys, final TaskServiceActionListener listeners) {
        // Builds the body with getExceptionActionRequest and posts it to exception_action_api
        // through the overload below.
        JSONObject requestParams = getExceptionActionRequest(inputAction, taskBundleId, taskKeys);
        executeExceptionAction(context, requestParams, listeners);
    }

    public void executeExceptionAction(Context context, JSONObject requestParams, final TaskServiceActionListener listeners) {

        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.exception_action_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {
            @Override
            protected boolean onResponseReceived(String response, JSONObject JSON) throws JResponseError {
                if (listeners != null) {
                    listeners.onSuccess(new ATaskActionResponse(JSON));
                }
                return true;
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                if(listeners != null){
                    listeners.onFailure(e);
                }
            }

            @Override
            protected void onForceLogout(Exception e) {
                super.onForceLogout(e);
                if(listeners != null){
                    listeners.onForceLogout(e);
                }
            }
        };

        // processingRequest stays empty and failure forwards the JResponseError, the same as for
        // every call in this class.
        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {

            }

            @Override
            public void failure(JResponseError jResponseError) {
                if(listeners != null){
                    listeners.onFailure(jResponseError);
                }
            }
        });
    }

    /**
     * The ATaskMultiAction passed in as confirmAction is sent under "multiAction" on top of the
     * common bundle id and task keys.
     */
    public JSONObject getMultiActionRequest(ATaskMultiAction confirmAction, int taskBundleId, JSONArray taskKeys) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams = new ATaskActionCommonRequest(taskBundleId, taskKeys).toJson();
            requestParams.putOpt("multiAction", confirmAction.getActionJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " getMultiActionRequest(...) of TasksServices");
        }
        return requestParams;
    }

    public void executeMultiAction(Context context, ATaskMultiAction multiAction, int taskBundleId, JSONArray taskKeys, final TaskServiceActionListener listeners) {
        // Builds the body with getMultiActionRequest and posts it to multi_action_api through the
        // overload below.
        JSONObject requestParams = getMultiActionRequest(multiAction, taskBundleId, taskKeys);
        executeMultiAction(context, requestParams, listeners);
    }

    public void executeMultiAction(Context context, JSONObject requestParams, final TaskServiceActionListener listeners) {

        RUServiceBase service = new RUServiceBase(context, TaskSystemUrl.getInstance(), R.string.multi_action_api, null, requestParams, RUServiceBase.getAccessTokenHeader(context), ApiServiceBase.ServerReuqestMethod.POST) {
            @Override
            protected boolean onResponseReceived(String response, JSONObject JSON) throws JResponseError {
                // A null listener still returns true, so the reply counts as handled even when no
                // one is told of it.
                if (listeners != null) {
                    listeners.onSuccess(new ATaskActionResponse(JSON));
                }
                return true;
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                if(listeners != null){
                    listeners.onFailure(e);
                }
            }

            @Override
            protected void onForceLogout(Exception e) {
                super.onForceLogout(e);
                if(listeners != null){
                    listeners.onForceLogout(e);
                }
            }
        };

        ApiServiceUtils.callService(context, service, new ApiServiceUtils.ApiServiceUtilsListener() {
            @Override
            public void processingRequest() {

            }

            @Override
            public void failure(JResponseError jResponseError) {
                // The last failure path: a callService error for the multi action reaches the
                // caller only through onFailure.
                if(listeners != null){
                    listeners.onFailure(jResponseError);
                }
            }
        });
    }
}
