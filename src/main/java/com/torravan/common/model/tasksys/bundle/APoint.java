/*
 * Models one stop of a bundle parsed from JSON: its location, sequence, status code, time window
 * and the ordered ids of the tasks it owns. setTasks and addNewTask attach task objects, accepting
 * only those whose id is in taskIds, and mirror each accepted task into combined groups of
 * identical tasks. removeOldTask keeps both lists in step. The constructor derives display times,
 * colours and text, while setPointProcessingStatus keeps a list of in-progress task ids and pushes
 * the resulting flags down to tasks and groups.
 */
package com.torravan.common.model.tasksys.bundle;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.location.ALocation;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class APoint extends JsonObj {

    /**
     * Codes matched against status in setupStatus and isAvailableAndActive.
     */
    public static final int UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    public static final int PASSED = 3;
    public static final int FAILED = 4;
    public static final int INVALID = 5;
    public static final int AVAILABLE_N_ACTIVE = 6;
    public static final int PARTIALLY_FAIL = 8;

    public ALocation point;
    public int sequence;
    public int status;
    public ADateTimeRange window;
    /**
     * Ids from the JSON, in order; they decide which tasks addTask accepts, where it inserts them,
     * and the count shown in statusText.
     */
    public ArrayList<String> taskIds;
    private ArrayList<ATSTask> tasks = new ArrayList<>();
    /**
     * Groups derived from tasks, kept in descending sequence order.
     */
    private ArrayList<ATSCombinedTask> combinedTasks = new ArrayList<>();

    private String startTime;
    private String endTime;
    private int statusBackgroundColor;
    private int statusForegroundColor;
    private String statusText;

    /**
     * Ids being processed; a non-empty list means the point is processing.
     */
    private ArrayList<String> processingTaskIds = new ArrayList<>();

    public APoint(JSONObject map) {
        super(map);
        // Fields stay null when the map is flagged empty. setupTime and setupStatus run last
        // because they read window and taskIds.
        if (!isEmpty) {
            point = new ALocation(AJSONObject.optJSONObject(map, "location"));
            sequence = AJSONObject.optInt(map, "sequence", 0);
            status = AJSONObject.optInt(map, "status", 0);
            window = new ADateTimeRange(AJSONObject.optJSONObject(map, "window"));

            JSONArray taskIdArr = AJSONObject.optJSONArray(map, "taskIds");
            taskIds = new ArrayList<>();

            for (int i = 0; i < taskIdArr.length(); i++) {
                taskIds.add(taskIdArr.optString(i));
            }

            setupTime(window);
            setupStatus(status);
        }
    }

    /**
     * Formats both ends of the window with the 12-hour pattern h:mm a.
     */
    private void setupTime(ADateTimeRange window) {
        startTime = Utils.DateToString("h:mm a", window.from);
        endTime = Utils.DateToString("h:mm a", window.to);
    }

    /**
     * Returns the internal list itself, so edits made through it bypass the grouping.
     */
    public ArrayList<ATSTask> getTasks() {
        return tasks;
    }

    /**
     * Each incoming task passes the addTask filter, then groups are rebuilt from the accepted
     * tasks only, so rejected tasks never reach combinedTasks.
     */
    public void setTasks(ArrayList<ATSTask> tasks) {
        this.tasks.clear();
        for (ATSTask task : tasks) {
            addTask(task);
        }
        setupCombinedTasks();
    }

    private void setupCombinedTasks() {
        combinedTasks.clear();
        for (ATSTask task : tasks) {
            addCombinedTask(task);
        }
    }

    /**
     * A duplicate or a task with a foreign id changes neither list and returns false.
     */
    public boolean addNewTask(ATSTask task) {
        boolean isAdded = false;
        if (addTask(task)) {
            addCombinedTask(task);
            isAdded = true;
        }
        return isAdded;
    }

    /**
     * Rejects null, already present tasks (by equals) and ids not in taskIds. The insert position
     * is the id's index in taskIds when the list is long enough, else the end: with taskIds
     * [a,b,c], adding c, then a, then b gives [c], [a,c], [a,b,c]. The new task's processing flag
     * is synced at once.
     */
    private boolean addTask(ATSTask task) {
        boolean isAdded = false;
        if (task != null && !tasks.contains(task)) {
            int index = taskIds.indexOf(task.id);
            if (index != -1) {
                if (index < tasks.size()) {
                    tasks.add(index, task);
                } else {
                    tasks.add(task);
                }
                setTaskProcessingStatus(task, isProcessing());
                isAdded = true;
            }
        }
        return isAdded;
    }

    /**
     * Only each group's first task is compared. A passed task that founds a new group gets its
     * description prefixed with the completed-tasks text and status -1. Sorting runs only when a
     * group is created.
     */
    private void addCombinedTask(ATSTask task) {
        boolean isAdded = false;
        for (ATSCombinedTask combinedTask : combinedTasks) {
            ATSTask firstTask = combinedTask.getTasks().get(0);
            if (task.haveIdenticalTask(firstTask)) {
                combinedTask.addTask(task);
                isAdded = true;
                break;
            }
        }
        if (!isAdded) {
            if(task.status == ATSTask.PASSED){
                combinedTasks.add(new ATSCombinedTask(task.name, ApplicationManager.getInstacne().getString(R.string.completed_tasks)+" : "+task.description, -1, task));
            }
            else {
                combinedTasks.add(new ATSCombinedTask(task.name, task.description, task.status, task));
            }
            sortCombinedTasks();
        }
    }

    private void sortCombinedTasks() {
        Collections.sort(combinedTasks, new Comparator<ATSCombinedTask>() {
            @Override
            public int compare(ATSCombinedTask lhs, ATSCombinedTask rhs) {
                // Arguments are reversed for descending order: sequences 1, 3, 2 sort to 3, 2, 1.
                return Integer.valueOf(rhs.getSequence()).compareTo(lhs.getSequence());
            }
        });
    }

    public boolean removeOldTask(ATSTask task) {
        boolean isRemoved = false;
        if (removeTask(task)) {
            removeCombinedTask(task);
            isRemoved = true;
        }
        return isRemoved;
    }

    /**
     * Needs the id in taskIds, then relies on equals to find the instance; false leaves groups
     * untouched.
     */
    private boolean removeTask(ATSTask task) {
        boolean removed = false;
        if (task != null && taskIds.contains(task.id)) {
            removed = tasks.remove(task);
        }
        return removed;
    }

    private void removeCombinedTask(ATSTask task) {
        ATSCombinedTask emptyCombinedTask = null;
        // Stops at the first group that held the task and drops that group only if it became
        // empty.
        for (ATSCombinedTask combinedTask : combinedTasks) {
            if (combinedTask.removeTask(task)) {
                if (combinedTask.isEmpty()) {
                    emptyCombinedTask = combinedTask;
                }
                break;
            }
        }
        if (emptyCombinedTask != null) {
            combinedTasks.remove(emptyCombinedTask);
        }
    }

    /**
     * Equal only with the same length and matching ids at each position; [x,y] against [y,x] is
     * false.
     */
    private boolean isEqualActions(ArrayList<ATaskAction> actionLHS, ArrayList<ATaskAction> actionRHS) {
        boolean isEqual;

        // compare count
        isEqual = actionLHS.size() == actionRHS.size();

        if (isEqual) {
            // compare side by side
            for (int i = 0; i < actionLHS.size(); i++) {
                isEqual = actionLHS.get(i).id.equals(actionRHS.get(i).id);
                if (!isEqual) {
                    break;
                }
            }
        }

        return isEqual;
    }

    private void setupStatus(int status) {
        // Text defaults to the task count from taskIds; PASSED and PARTIALLY_FAIL replace it with
        // the passed string. A status outside the cases, such as 0, leaves both colours at 0.
        this.statusText = getTaskString(taskIds.size());
        switch (status) {
            case UNAVAILABLE:
            case AVAILABLE:
                this.statusBackgroundColor = android.R.color.white;
                this.statusForegroundColor = R.color.bg_dark_60;
                break;
            case PASSED:
                this.statusBackgroundColor = R.color.ts_green;
                this.statusForegroundColor = R.color.ts_cream;
                this.statusText = ApplicationManager.getInstacne().getString(R.string.passed);
                break;
            case PARTIALLY_FAIL:
                this.statusBackgroundColor = R.color.ts_yellow;
                this.statusForegroundColor = R.color.bg_dark_60;
                this.statusText = ApplicationManager.getInstacne().getString(R.string.passed);
                break;
            case FAILED:
            case INVALID:
                this.statusBackgroundColor = R.color.white_60;
                this.statusForegroundColor = R.color.bg_dark;
                break;
            case AVAILABLE_N_ACTIVE:
                this.statusBackgroundColor = R.color.ts_blue;
                this.statusForegroundColor = R.color.ts_cream;
                break;
        }
    }

    /**
     * Plural only above one: 2 gives "2 " plus the tasks string, while 1 and 0 use the singular.
     */
    private String getTaskString(int taskCnt) {
        return taskCnt + " " + ApplicationManager.getInstacne().getString(taskCnt > 1 ? R.string.tasks : R.string.task);
    }

    /**
     * A task is processing only while the point is and its own id is listed.
     */
    private void setTaskProcessingStatus(ATSTask task, boolean isPointProcessing) {
        if (isPointProcessing) {
            task.setProcessing(processingTaskIds.contains(task.id));
        } else {
            task.setProcessing(false);
        }
    }

    private void setTaskProcessingStatus(boolean isPointProcessing) {
        for (ATSTask task : tasks) {
            setTaskProcessingStatus(task, isPointProcessing);
        }
        for (ATSCombinedTask combinedTask : combinedTasks) {
            combinedTask.updateProcessingStatus(isPointProcessing);
        }
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public ArrayList<ATSCombinedTask> getCombinedTasks() {
        return combinedTasks;
    }

    public boolean isAvailableAndActive() {
        return status == AVAILABLE_N_ACTIVE;
    }

    public int getStatusBackgroundColor() {
        return statusBackgroundColor;
    }

    public int getStatusForegroundColor() {
        return statusForegroundColor;
    }

    public String getStatusText() {
        return statusText;
    }

    public List<String> getProcessingTaskIds() {
        return processingTaskIds;
    }

    /**
     * A null array acts as empty. Adding appends ids, removing drops every occurrence, then flags
     * are recomputed: adding [t1] makes the point processing and marks only task t1.
     */
    public void setPointProcessingStatus(String[] processingTaskIds, boolean status) {
        List<String> processingTaskIdList = processingTaskIds == null ? new ArrayList<String>() : Arrays.asList(processingTaskIds);
        if (status) {
            this.processingTaskIds.addAll(processingTaskIdList);
        } else {
            this.processingTaskIds.removeAll(processingTaskIdList);
        }
        setTaskProcessingStatus(isProcessing());
    }

    public boolean isProcessing() {
        return !processingTaskIds.isEmpty();
    }

    /**
     * True when any given id belongs to this point; an empty taskIds returns false without reading
     * the argument.
     */
    public boolean taskIdsContains(String[] taskIds) {
        boolean status = false;
        if (this.taskIds.size() > 0) {
            for (String taskId : taskIds) {
                if (this.taskIds.contains(taskId)) {
                    status = true;
                    break;
                }
            }
        }
        return status;
    }
}
