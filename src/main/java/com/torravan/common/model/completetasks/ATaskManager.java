/*
 * Holds the ordered list of completion tasks and answers whether they are all done. Its
 * defaultInitialization builds the four default tasks and sorts them by taskSequence. toJson
 * writes the task list to a "tasks" array.
 */
package com.torravan.common.model.completetasks;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskManager extends JsonObj {
    /**
     * Only defaultInitialization assigns this list; the JSON constructor here does not parse any
     * tasks into it.
     */
    public ArrayList<ATask> taskList;

    public ATaskManager(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        createDefaultTaskObjects();
        // With the sequences from each task's defaultInitialization (DO 1, NRIC 2, COD 3,
        // signature 4), the COD, NRIC, DO, signature insertion order sorts to DO, NRIC, COD,
        // signature.
        sortTasks();
    }

    private void createDefaultTaskObjects() {
        taskList = new ArrayList<>(getDefaultTasks());
    }

    /**
     * Each task is built from null JSON, so its fields come from its own defaultInitialization
     * rather than from parsed data.
     */
    public static ArrayList<ATask> getDefaultTasks() {
        ArrayList<ATask> tasks = new ArrayList<>();
        tasks.add(new ATaskCollectCOD(null));
        tasks.add(new ATaskAttachNRIC(null));
        tasks.add(new ATaskAttachDO(null));
        tasks.add(new ATaskTakeSignature(null));
        return tasks;
    }

    private void sortTasks() {
        Collections.sort(taskList, new Comparator<ATask>() {
            @Override
            public int compare(ATask lhs, ATask rhs) {
                return lhs.taskSequence.compareTo(rhs.taskSequence);
            }
        });
    }


    public int getTaskListCount() {
        return taskList.size();
    }

    /**
     * An empty list returns true. Otherwise the loop stops at the first task whose isCompleted is
     * false.
     */
    public boolean allTasksCompleted() {
        boolean allCompleted = true;

        for (ATask task : taskList) {
            allCompleted = task.isCompleted;

            if (!allCompleted)
                break;
        }

        return allCompleted;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            // Serializes a copy of the list, so the "tasks" array is built from a snapshot of
            // taskList.
            ArrayList<ATask> tempTakList = new ArrayList<>(taskList);
            jsonObject.putOpt("tasks", toJsonArray(tempTakList));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ash_json", e.getMessage() + " at ATaskManager toJson Module!!");
        }

        return jsonObject;
    }
}
