/*
 * Groups tasks under one name, description and sequence, and keeps two derived states in step as
 * tasks come and go: a processing flag and a count of tasks whose status is INVALID. Both
 * constructors go through initialization, which adds each task via addTask, so nulls and
 * duplicates are dropped and the counters are updated. isInvalid is true only when every held task
 * was counted as INVALID.
 */
package com.torravan.common.model.tasksys.tasks;

import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;

public class ATSCombinedTask extends JsonObj {
    private String name;
    private String description;
    private ArrayList<ATSTask> tasks;
    private int sequence;
    private boolean processing;
    private int invalidStatusSum;

    public ATSCombinedTask(String name, String description, int sequence, ATSTask task){
        ArrayList<ATSTask> tasks = new ArrayList<>();
        tasks.add(task);
        initialization(name, description, sequence, tasks);
    }

    public ATSCombinedTask(String name, String description, int sequence, ArrayList<ATSTask> tasks) {
        initialization(name, description, sequence, tasks);
    }

    private void initialization(String name, String description, int sequence, ArrayList<ATSTask> tasks) {
        this.name = name;
        this.description = description;
        this.sequence = sequence;
        this.tasks = new ArrayList<>();
        for (ATSTask taskItem : tasks) {
            addTask(taskItem);
        }
    }

    public boolean addTask(ATSTask task) {
        // Null and already-held tasks are rejected with false and leave both the flag and the
        // count unchanged.
        if (task != null && !this.tasks.contains(task)) {
            this.tasks.add(task);
            if (task.isProcessing()) {
                setProcessing(true);
            }
            // Counted from the status at add time; removeTask subtracts using the status at
            // removal time.
            if(task.status == ATSTask.INVALID){
                invalidStatusSum++;
            }
            return true;
        }
        return false;
    }

    public boolean removeTask(ATSTask task) {
        boolean status = tasks.remove(task);
        if (status) {
            if (task.isProcessing()) {
                updateProcessingStatus();
            }
            if(task.status == ATSTask.INVALID){
                invalidStatusSum--;
            }
        }
        return status;
    }

    /**
     * Emptiness here means holding no tasks, regardless of the JSON-based flag.
     */
    @Override
    public boolean isEmpty() {
        return tasks.size() == 0;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<ATSTask> getTasks() {
        return tasks;
    }

    public ATSTask getFirstTask() {
        return tasks.size() > 0 ? tasks.get(0) : null;
    }

    /**
     * Sets processing to true only when every task is processing; the loop stops at the first task
     * that is not processing and leaves false. With no tasks the loop does not run, so processing
     * becomes false.
     */
    private void updateProcessingStatus() {
        boolean processing = false;
        for (ATSTask task : tasks) {
            processing = task.isProcessing();
            if (!processing) {
                break;
            }
        }
        setProcessing(processing);
    }

    /**
     * Passing false clears the flag directly; passing true recomputes it from the tasks rather
     * than forcing it on.
     */
    public void updateProcessingStatus(boolean isPointProcessing) {
        if (isPointProcessing) {
            updateProcessingStatus();
        } else {
            setProcessing(false);
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * Example: 3 of 3 tasks counted INVALID gives true, and 2 of 3 gives false. An empty group
     * gives false because the count must be above zero.
     */
    public boolean isInvalid(){
        return this.invalidStatusSum > 0 && this.invalidStatusSum == this.tasks.size();
    }

    /**
     * Ids follow the order of the tasks list, which is insertion order.
     */
    public JSONArray getTaskIdsJsonArray(){
        JSONArray arr = new JSONArray();
        for (ATSTask task : tasks) {
            arr.put(task.id);
        }
        return arr;
    }

    public int getSequence() {
        return sequence;
    }
}
