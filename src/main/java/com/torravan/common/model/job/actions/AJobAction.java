/*
 * Models one action a user can take on a job, parsed from a server JSON object with the fields
 * Text, Key, ColorCode, availableOffline, Order and tasks. createActionWithData reads Key and
 * picks the concrete subclass. That subclass's constructor runs this base parsing first and may
 * then set imageName. Subclasses implement iJobActionVisit to call back the matching iJobVisitor
 * method, which is how AJobActionManager dispatches a tapped button. The color code feeds
 * getPriorityColor and getPriorityDrawable for button backgrounds, and toJson writes the scalar
 * fields back under the same keys.
 */
package com.torravan.common.model.job.actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AJobAction extends JsonObj {

    /**
     * Used when the action JSON has no ColorCode, so it must stay parseable by Color.parseColor.
     */
    public final static String DEFAULT_COLOR_CODE = "#0097C8";

    /**
     * These values are matched exactly and case-sensitively against the Key field in
     * createActionWithData; a key not listed here yields no action object.
     */
    private final static String TAKE_ACTION = "TAKE";
    private final static String MAKE_PAYMENT_ACTION = "MAKEPAYMENT";
    public final static String TAKEOVER_ACTION = "TAKEOVER";
    private final static String IGNORE_ACTION = "IGNORE";
    private final static String CANCEL_ACTION = "CANCEL";
    private final static String REJECT_ACTION = "REJECT";
    private final static String REROUTE_ACTION = "REROUTE";
    private final static String REDELIVERY_ACTION = "REDELIVERY";
    private final static String COMPLETE_ACTION = "COMPLETE";
    public final static String PICKUP_ACTION = "PICKUP";
    public final static String REVERT_PICKUP_ACTION = "REVERTPICKUP";
    public final static String SIGNED_PICKUP_ACTION = "SIGNPICKUP";
    private final static String FORCE_PICKUP_ACTION = "FORCEPICKUP";
    private final static String ASSIGN_ACTION = "ASSIGN";
    private final static String FORCE_COMPLETE_ACTION = "FORCECOMPLETE";
    private final static String BOOST_ACTION = "BOOST";
    private final static String ASSIGN_NETWORK_ACTION = "ASSIGNTONETWORK";

    /**
     * Copied from Key; AJobActions.contains compares actions by this string.
     */
    public String actionString;
    private String colorCode;
    public boolean isOffline;
    public int backgroundImageRes;
    public String displayName;
    public String imageName;
    /**
     * Sort key used by AJobActions; it defaults to 0 when Order is absent, so such an action sorts
     * ahead of any with Order 1 or more.
     */
    public Integer Order;
    public ArrayList<ATask> taskList;

    public AJobAction(JSONObject map) {
        super(map);
        // The fields are read only when JsonObj reports a non-empty source; otherwise this
        // constructor sets none of them, and taskList is not created.
        if (!isEmpty) {
            displayName = AJSONObject.optString(map, "Text", "");
            actionString = AJSONObject.optString(map, "Key", "");
            colorCode = AJSONObject.optString(map, "ColorCode", DEFAULT_COLOR_CODE);
            // Read with the plain JSONObject call, so a missing value gives false.
            isOffline = map.optBoolean("availableOffline");
            Order = AJSONObject.optInt(map, "Order", 0);
            fetchTaskList(map);
        }
    }

    /**
     * Writes only the scalar fields, under the keys the constructor reads; tasks are not included
     * and come separately from getTaskJSONArray. putOpt skips null values, so a null displayName
     * or Order is left out rather than written as null.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("Text", displayName);
            json.putOpt("Key", actionString);
            json.putOpt("availableOffline", isOffline);
            json.putOpt("Order", Order);
            json.putOpt("ColorCode", colorCode);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " at toJson() of AJobAciton");
        }
        return json;
    }

    /**
     * Serializes taskList in list order by calling toJson on each task; it relies on the
     * constructor having parsed a non-empty source so that taskList exists.
     */
    public JSONArray getTaskJSONArray() {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < taskList.size(); i++) {
            arr.put(taskList.get(i).toJson());
        }
        return arr;
    }

    /**
     * Keeps source order and drops entries for which ATask.createTask returns null or an empty
     * task, so three entries where one yields null give a list of two; a missing tasks array gives
     * an empty list.
     */
    private void fetchTaskList(JSONObject map) {
        taskList = new ArrayList<>();
        JSONArray array = AJSONObject.optJSONArray(map, "tasks");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ATask task = ATask.createTask(array.optJSONObject(i));
                if (task != null && !task.isEmpty()) {
                    taskList.add(task);
                }
            }
        }
    }

    /**
     * Parses the stored code on every call; Color.parseColor throws IllegalArgumentException for a
     * code it cannot parse.
     */
    public int getPriorityColor() {
        return Color.parseColor(colorCode);
    }

    /**
     * Builds a new drawable on every call, so each button gets its own instance. StateListDrawable
     * uses the first entry whose states match, so the catch-all empty state set must be added
     * last. Pressed and focused buttons then show the translucent black color, and all other
     * states show the priority color.
     */
    public StateListDrawable getPriorityDrawable(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(context, R.color.translucent_black_color)));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(ContextCompat.getColor(context, R.color.translucent_black_color)));
        drawable.addState(new int[]{}, new ColorDrawable(getPriorityColor()));
        return drawable;
    }

    /**
     * Factory keyed on the Key field: it returns the matching subclass, or null for a missing or
     * unknown key. A NullPointerException during lookup or construction is logged and also yields
     * null, so callers must null-check the result, as AJobActions does.
     */
    public static AJobAction createActionWithData(JSONObject action) {
        AJobAction jobAction = null;
        try {
            String key = AJSONObject.optString(action, "Key", "");
            if (key.equals(TAKE_ACTION)) {
                jobAction = new AJobTakeAction(action);
            } else if (key.equals(TAKEOVER_ACTION)) {
                jobAction = new AJobTakeOverAction(action);
            } else if (key.equals(IGNORE_ACTION)) {
                jobAction = new AJobIgnoreAction(action);
            } else if (key.equals(CANCEL_ACTION)) {
                jobAction = new AJobCancelAction(action);
            } else if (key.equals(REJECT_ACTION)) {
                jobAction = new AJobRejectAction(action);
            } else if (key.equals(REROUTE_ACTION)) {
                jobAction = new AJobRouteAction(action);
            } else if (key.equals(REDELIVERY_ACTION)) {
                jobAction = new AJobRedeliveryAction(action);
            } else if (key.equals(COMPLETE_ACTION)) {
                jobAction = new AJobCompleteAction(action);
            } else if (key.equals(PICKUP_ACTION)) {
                jobAction = new AJobPickupAction(action);
            } else if (key.equals(SIGNED_PICKUP_ACTION)) {
                jobAction = new AJobSignedPickupAction(action);
            } else if (key.equals(FORCE_PICKUP_ACTION)) {
                jobAction = new AJobForcePickupAction(action);
            } else if (key.equals(REVERT_PICKUP_ACTION)) {
                jobAction = new AJobRevertPickupAction(action);
            } else if (key.equals(ASSIGN_ACTION)) {
                jobAction = new AJobAssignAction(action);
            } else if (key.equals(FORCE_COMPLETE_ACTION)) {
                jobAction = new AJobForceCompleteAction(action);
            } else if (key.equals(BOOST_ACTION)) {
                jobAction = new AJobBoostAction(action);
            } else if (key.equals(ASSIGN_NETWORK_ACTION)) {
                jobAction = new AJobAssignNetworkAction(action);
            }else if (key.equals(MAKE_PAYMENT_ACTION)) {
                jobAction = new AJobMakePayment(action);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At createActionWithData(...) of AJobAction");
        }
        return jobAction;
    }

    /**
     * Double-dispatch hook: a subclass calls the iJobVisitor method for its own kind and passes
     * itself.
     */
    abstract public void iJobActionVisit(iJobVisitor visitor);
}
