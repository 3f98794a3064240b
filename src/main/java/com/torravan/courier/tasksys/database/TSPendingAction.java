/*
 * Describes an action waiting to be sent: a user, comma-joined task ids and a request, with the
 * action kept as an object or as JSON and the other form built lazily.
 */
package com.torravan.courier.tasksys.database;

import com.torravan.common.model.tasksys.actions.ATaskAction;

import org.json.JSONArray;
import org.json.JSONObject;

public class TSPendingAction {
    public String userId;
    public String taskIds;
    public String bundleId;
    public JSONObject request;

    private ATaskAction taskAction;
    private JSONObject actionJson;

    public TSPendingAction(String userId, String taskIds, ATaskAction taskAction, JSONObject request) {
        this.taskAction = taskAction;
        initialize(userId, taskIds, request);
    }

    public TSPendingAction(String userId, String taskIds, JSONObject actionJson, JSONObject request) {
        this.actionJson = actionJson;
        initialize(userId, taskIds, request);
    }

    private void initialize(String userId, String taskIds, JSONObject request) {
        this.userId = userId;
        this.taskIds = taskIds;
        this.request = request;
    }

    /**
     * Each getter fills its form from the other only once, then reuses the stored result.
     */
    public ATaskAction getTaskAction() {
        if (taskAction == null) {
            taskAction = ATaskAction.createAction(actionJson);
        }
        return taskAction;
    }

    public JSONObject getActionJson() {
        if (actionJson == null) {
            actionJson = taskAction.toJson();
        }
        return actionJson;
    }

    /**
     * Splits the comma-joined ids; "a,b" gives two elements, and an empty string gives one empty
     * element.
     */
    public String[] getTaskIdsArray() {
        return taskIds.split(",");
    }

    /**
     * Prefixes every value with a comma and drops the first character, so ids [7, 9] give "7,9"
     * and an empty array gives an empty string.
     */
    public static String getIdsStr(JSONArray ids) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            strBuilder.append("," + ids.optString(i));
        }
        return strBuilder.length() > 0 ? strBuilder.substring(1) : strBuilder.toString();
    }
}
