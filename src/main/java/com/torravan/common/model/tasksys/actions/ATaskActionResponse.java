package com.torravan.common.model.tasksys.actions;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.tasks.ATSTask;

import java.util.ArrayList;

import org.json.JSONArray;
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
        if (!isEmpty) {
            createdTasks = getTasks(AJSONObject.optJSONArray(map, "createdTasks"));
            changedTasks = getTasks(AJSONObject.optJSONArray(map, "changedTasks"));
            deletedTasks = getIds(AJSONObject.optJSONArray(map, "deletedTasks"));
            createdBundles = getBundles(AJSONObject.optJSONArray(map, "createdBundles"));
            changedBundles = getBundles(AJSONObject.optJSONArray(map, "changedBundles"));
            deletedBundles = getIds(AJSONObject.optJSONArray(map, "deletedBundles"));
            failedTasks = getIds(AJSONObject.optJSONArray(map, "failedTasks"));
        }
    }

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

    private ArrayList<ATSTask> getTasks(JSONArray array) {
        ArrayList<ATSTask> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ATSTask task = new ATSTask(array.optJSONObject(i));
                if (!task.isEmpty())
                    list.add(task);
            }
        }
        return list;
    }

    private ArrayList<ABundle> getBundles(JSONArray array) {
        ArrayList<ABundle> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ABundle bundle = new ABundle(array.optJSONObject(i));
                if (!bundle.isEmpty())
                    list.add(bundle);
            }
        }
        return list;
    }

    private ArrayList<String> getIds(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
