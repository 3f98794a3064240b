package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of a task sync for one bundle. Every list is non-null, empty when its key is missing;
 * entries that are not objects are dropped.
 */
public class ASyncTasksResponse extends JsonObj {

    public ArrayList<ATSTask> createdTasks;
    public ArrayList<ATSTask> updatedTasks;
    public ArrayList<String> deletedTasks;

    public ASyncTasksResponse(JSONObject map) {
        super(map);
        if (!isEmpty) {
            createdTasks = getTasks(AJSONObject.optJSONArray(map, "createdTasks"));
            updatedTasks = getTasks(AJSONObject.optJSONArray(map, "updatedTasks"));

            deletedTasks = new ArrayList<>();
            JSONArray deleted = AJSONObject.optJSONArray(map, "deletedTasks");
            if (deleted != null) {
                for (int i = 0; i < deleted.length(); i++) {
                    deletedTasks.add(deleted.optString(i));
                }
            }
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        createdTasks = new ArrayList<>();
        updatedTasks = new ArrayList<>();
        deletedTasks = new ArrayList<>();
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
}
