/*
 * Turns a task action's JSON reply into typed lists. Task and bundle entries go through the sync
 * responses' static getTasks and getBundles, which keep only entries that parse as non-empty.
 * Deleted and failed ids go through Utils.convertJSONToList as plain strings. A caller reads the
 * public lists directly after construction.
 */
package com.torravan.common.model.tasksys.actions;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.ASyncBundlesResponse;
import com.torravan.common.model.tasksys.tasks.ASyncTasksResponse;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Result of a task action: the tasks and bundles it created, changed or deleted, and the ids of
 * the tasks it could not apply. Every list is non-null, empty when its key is missing;
 * entries that are not objects are dropped.
 */
public class ATaskActionResponse extends JsonObj {

    public ArrayList<ATSTask> createdTasks;
    public ArrayList<ATSTask> changedTasks;
    public ArrayList<String> deletedTasks;
    public ArrayList<ABundle> createdBundles;
    public ArrayList<ABundle> changedBundles;
    public ArrayList<String> deletedBundles;
    public ArrayList<String> failedTasks;

    public ATaskActionResponse(JSONObject map) {
        super(map);
        // When the map counts as empty, no key is read here and every field keeps the value it had
        // after super(map).
        if (!isEmpty) {
            // If optJSONArray returns null, getTasks still gives an empty list.
            createdTasks = ASyncTasksResponse.getTasks(AJSONObject.optJSONArray(map, "createdTasks"));
            changedTasks = ASyncTasksResponse.getTasks(AJSONObject.optJSONArray(map, "changedTasks"));
            deletedTasks = Utils.convertJSONToList(AJSONObject.optJSONArray(map, "deletedTasks"));
            createdBundles = ASyncBundlesResponse.getBundles(AJSONObject.optJSONArray(map, "createdBundles"));
            changedBundles = ASyncBundlesResponse.getBundles(AJSONObject.optJSONArray(map, "changedBundles"));
            deletedBundles = Utils.convertJSONToList(AJSONObject.optJSONArray(map, "deletedBundles"));
            failedTasks = Utils.convertJSONToList(AJSONObject.optJSONArray(map, "failedTasks"));
        }
    }

    /**
     * Each list gets its own new ArrayList, so no two fields or responses share a list that a
     * caller might append to.
     */
    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        createdTasks = new ArrayList<>();
        changedTasks = new ArrayList<>();
        deletedTasks = new ArrayList<>();
        createdBundles = new ArrayList<>();
        changedBundles = new ArrayList<>();
        deletedBundles = new ArrayList<>();
        failedTasks = new ArrayList<>();
    }
}
