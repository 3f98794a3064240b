package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Utils;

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

            deletedTasks = Utils.convertJSONToList(AJSONObject.optJSONArray(map, "deletedTasks"));
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        createdTasks = new ArrayList<>();
        updatedTasks = new ArrayList<>();
        deletedTasks = new ArrayList<>();
    }

    /** The tasks of a JSON array; entries that are not objects are dropped. */
    public static ArrayList<ATSTask> getTasks(JSONArray array) {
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
