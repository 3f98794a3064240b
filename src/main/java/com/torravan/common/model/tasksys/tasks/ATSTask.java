/*
 * Parses a task from JSON into public fields, nested models and lists, and can keep the source
 * JSON for later byte export. Both constructors go through init, which always creates the lists
 * when isEmpty is false, so the list-walking methods can iterate them without null checks. Further
 * methods compare tasks by contextHash, search custom properties by exact or case-insensitive
 * substring match, build a sync request from id and updatedAt, and pick the first action that
 * shows item selection. processing and searchHighLighted are plain flags set by callers and are
 * not read from the JSON.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.customproperty.ATSCustomReadProperty;
import com.torravan.common.model.tasksys.location.ALocation;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATSTask extends JsonObj {
    /**
     * Values compared against status. init passes 0 as the fallback for a missing status, and 0 is
     * none of these.
     */
    public static final int UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    public static final int PASSED = 3;
    public static final int FAILED = 4;
    public static final int INVALID = 5;

    public String id;
    public String bundleId;
    public String pointHash;
    public String name;
    public String description;
    public int sequence;
    public int status;

    public String targetName;
    public ALocation point;

    public String quickReferenceId;
    public ADateTimeRange timeRange;
    public Date updatedAt;
    public Date createdAt;
    public String comments;
    public String contextHash;
    public ATSTaskResource targetResource;
    public ATSTaskResource assignedResource;
    public ATSTaskResource createdBy;

    public ArrayList<ATaskAction> actions;
    public ArrayList<AInventoryItem> items;
    public ArrayList<ATSCustomReadProperty> customProperties;
    public ArrayList<String> dependsOnTasks;
    public ArrayList<String> tasksDependingOnThis;

    private boolean processing;
    private boolean searchHighLighted;

    /**
     * The source JSON when cacheModel is true; null otherwise, or after clearModelData.
     */
    private JSONObject model;

    /**
     * Caches the source JSON by default.
     */
    public ATSTask(JSONObject map) {
        super(map);
        init(map, true);
    }

    public ATSTask(JSONObject map, boolean cacheModel) {
        super(map);
        init(map, cacheModel);
    }

    private void init(JSONObject map, boolean cacheModel) {
        if (!isEmpty) {
            if (cacheModel) {
                // Stores the same JSONObject reference, so later changes to that object show up in
                // getModelData.
                this.model = map;
            } else {
                this.model = null;
            }
            this.id = AJSONObject.optString(map, "id", "");
            this.bundleId = AJSONObject.optString(map, "bundleId", "");
            this.pointHash = AJSONObject.optString(map, "pointHash", "");
            this.description = AJSONObject.optString(map, "description", "");
            this.name = AJSONObject.optString(map, "name", "");
            this.sequence = AJSONObject.optInt(map, "sequence", 0);
            this.status = AJSONObject.optInt(map, "status", 0);
            this.targetResource = new ATSTaskResource(AJSONObject.optJSONObject(map, "targetResource"));
            this.assignedResource = new ATSTaskResource(AJSONObject.optJSONObject(map, "assignedResource"));
            this.createdBy = new ATSTaskResource(AJSONObject.optJSONObject(map, "createdBy"));
            this.quickReferenceId = AJSONObject.optString(map, "quickReferenceId", "");
            this.comments = AJSONObject.optString(map, "comments", "");
            this.createdAt = ISO8601DateFormatter.parseToDate(AJSONObject.optString(map, "createdTimestamp"));
            this.updatedAt = ISO8601DateFormatter.parseToDate(AJSONObject.optString(map, "updatedTimestamp"));
            this.point = new ALocation(AJSONObject.optJSONObject(map, "location"));
            this.timeRange = new ADateTimeRange(AJSONObject.optJSONObject(map, "window"));
            this.contextHash = AJSONObject.optString(map, "contextHash", "");
            JSONArray actionsArr = AJSONObject.optJSONArray(map, "actions");
            this.actions = new ArrayList<>();
            if (actionsArr != null) {
                for (int i = 0; i < actionsArr.length(); i++) {
                    // createAction may return null for an entry; those entries are skipped, so
                    // actions can be shorter than the array.
                    ATaskAction action = ATaskAction.createAction(actionsArr.optJSONObject(i));
                    if (action != null) {
                        this.actions.add(action);
                    }
                }
            }

            JSONArray itemsArr = AJSONObject.optJSONArray(map, "items");
            this.items = new ArrayList<>();
            if (itemsArr != null) {
                for (int i = 0; i < itemsArr.length(); i++) {
                    this.items.add(new AInventoryItem(itemsArr.optJSONObject(i)));
                }
            }

            JSONArray dependsArr = AJSONObject.optJSONArray(map, "dependsOnTasks");
            this.dependsOnTasks = new ArrayList<>();
            if (dependsArr != null) {
                for (int i = 0; i < dependsArr.length(); i++) {
                    this.dependsOnTasks.add(dependsArr.optString(i));
                }
            }

            dependsArr = AJSONObject.optJSONArray(map, "tasksDependingOnThis");
            this.tasksDependingOnThis = new ArrayList<>();
            if (dependsArr != null) {
                for (int i = 0; i < dependsArr.length(); i++) {
                    this.tasksDependingOnThis.add(dependsArr.optString(i));
                }
            }

            JSONArray customPropsArr = AJSONObject.optJSONArray(map, "customProperties");
            this.customProperties = new ArrayList<>();
            if (customPropsArr != null) {
                for (int i = 0; i < customPropsArr.length(); i++) {
                    this.customProperties.add(new ATSCustomReadProperty(customPropsArr.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * Needs a cached model, because model is null after clearModelData or when cacheModel was
     * false, so check haveModelData first. getBytes uses the platform default charset.
     */
    public byte[] getModelData() {
        return this.model.toString().getBytes();
    }

    public boolean haveModelData() {
        return this.model != null;
    }

    public void clearModelData() {
        this.model = null;
    }


    /**
     * Tasks are compared by contextHash alone. init defaults it to "", so two tasks that both lack
     * it compare as identical.
     */
    public boolean haveIdenticalTask(ATSTask task) {
        return contextHash.equals(task.contextHash);
    }

    /**
     * Exact, case-sensitive match on value within the given type; it returns at the first hit.
     */
    public boolean haveCustomProperty(String customProperty, int type) {
        boolean found = false;
        for (ATSCustomReadProperty customReadProperty : customProperties) {
            if (customReadProperty.type == type && customReadProperty.value.equals(customProperty)) {
                found = true;
                break;
            }

        }
        return found;
    }

    public boolean matchingCustomProperty(String searchContent, int type) {
        return matchingCustomPropertyObject(searchContent, type) != null;
    }

    /**
     * Returns the first property of this type whose value contains searchContent ignoring case,
     * e.g. value "Blue Box" matches "box". containsIgnoreCase gives false when either side is
     * null. Returns null when nothing matches.
     */
    public ATSCustomReadProperty matchingCustomPropertyObject(String searchContent, int type) {
        ATSCustomReadProperty found = null;
        for (ATSCustomReadProperty customReadProperty : customProperties) {
            if (customReadProperty.type == type && StringUtils.containsIgnoreCase(customReadProperty.value, searchContent)) {
                found = customReadProperty;
                break;
            }

        }
        return found;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public boolean isSearchHighLighted() {
        return searchHighLighted;
    }

    public void setSearchHighLighted(boolean searchHighLighted) {
        this.searchHighLighted = searchHighLighted;
    }

    /**
     * Builds {"taskId": id, "lastUpdate": updatedAt as ISO 8601}; putOpt leaves out a key whose
     * value is null.
     */
    public JSONObject getSyncRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("taskId", id);
            jsonObject.putOpt("lastUpdate", ISO8601DateFormatter.fromDate(updatedAt));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At getSyncRequest() of ATSTask");
        }
        return jsonObject;
    }

    /**
     * A task counts as a drop-off when no other task lists it as a dependency.
     */
    public boolean isDropOff() {
        return tasksDependingOnThis.isEmpty();
    }

    /**
     * Walks the actions in order and returns the first whose settings show item selection, or null
     * if none do.
     */
    public ATaskAction getScannerSupportedAction() {
        ATaskAction supportedAction = null;
        for (ATaskAction action : this.actions) {
            if (action.actionSettings.showItemSelection) {
                supportedAction = action;
                break;
            }
        }
        return supportedAction;
    }

    public boolean haveScannerSupportedAction() {
        return getScannerSupportedAction() != null;
    }
}
