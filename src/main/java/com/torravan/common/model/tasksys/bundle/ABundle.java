/*
 * Models one bundle parsed from JSON: ids, money amounts, an ordered list of points, actions and
 * contained bundle ids, plus a task list that arrives later. Tasks are either set wholesale by
 * setTasks or merged from a sync response by setSyncedTasks, and both then hand the full task list
 * to every point. addTask, updateTask and removeTask keep tasks and points in step one task at a
 * time. The start and end times and addresses are taken from the first and last point once, at
 * parse time.
 */
package com.torravan.common.model.tasksys.bundle;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.ACurrency;
import com.torravan.common.model.job.AMoney;
import com.torravan.common.model.tasksys.ATimestamp;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.tasks.ASyncTasksResponse;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABundle extends JsonObj {
    public String bundleId;
    public String bucketId;
    public Double price;
    public Double earned;
    public String status;
    public String quickReferenceId;
    public String bundleDescription;
    public ATimestamp timestamp;
    public Date date;
    public ArrayList<APoint> points;
    public ArrayList<ATaskAction> actions;
    public ArrayList<String> subMissions;

    /**
     * Starts empty in every constructor; setTasks replaces it and setSyncedTasks merges into it.
     */
    private ArrayList<ATSTask> tasks;
    private String startTime;
    private String endTime;
    private String startAddress;
    private String endAddress;

    /**
     * The one-argument constructor always keeps the raw JSON; the two-argument one keeps it only
     * when cacheModel is true.
     */
    private JSONObject model;

    private boolean processing;
    private boolean tasksloaded;
    private boolean tasksSynced;

    public ABundle() {
        tasks = new ArrayList<ATSTask>();
    }

    public ABundle(JSONObject jsonBundle) {
        super(jsonBundle);
        tasks = new ArrayList<ATSTask>();
        init(jsonBundle, true);
    }

    public ABundle(JSONObject jsonBundle, boolean cacheModel) {
        super(jsonBundle);
        tasks = new ArrayList<ATSTask>();
        init(jsonBundle, cacheModel);
    }

    private void init(JSONObject jsonBundle, boolean cacheModel) {
        // When isEmpty is set, nothing is parsed and every list except tasks stays unassigned.
        if (!isEmpty) {
            model = cacheModel ? jsonBundle : null;

            bundleId = AJSONObject.optString(jsonBundle, "id", "");
            bucketId = AJSONObject.optString(jsonBundle, "bucketId", "");
            bundleDescription = AJSONObject.optString(jsonBundle, "description", "");

            price = AJSONObject.optDouble(jsonBundle, "price", 0.00D);
            earned = AJSONObject.optDouble(jsonBundle, "earned", 0.00D);
            status = AJSONObject.optString(jsonBundle, "status", "");
            quickReferenceId = AJSONObject.optString(jsonBundle, "quickReferenceId");

            date = ISO8601DateFormatter.parseToDate(AJSONObject.optString(jsonBundle, "date"));
            timestamp = new ATimestamp(jsonBundle.optJSONObject("timestamps"));

            JSONArray mActions = AJSONObject.optJSONArray(jsonBundle, "actions");

            actions = new ArrayList<ATaskAction>();

            // A missing actions array gives an empty list, and entries for which createAction
            // returns null are dropped, so actions can be shorter than the array.
            if (mActions != null) {
                for (int ctr = 0; ctr < mActions.length(); ctr++) {
                    ATaskAction curAction = ATaskAction.createAction((mActions.optJSONObject(ctr)));

                    if (curAction != null) {
                        actions.add(curAction);
                    }
                }
            }

            JSONArray mPoints = AJSONObject.optJSONArray(jsonBundle, "points");
            points = new ArrayList<APoint>();

            if (mPoints != null) {
                for (int ctr = 0; ctr < mPoints.length(); ctr++) {
                    // Every point entry is kept in JSON order, and that order decides which point
                    // is first and which is last.
                    points.add(new APoint(mPoints.optJSONObject(ctr)));
                }
            }
            // Must run after points is filled, because the window is read from its first and last
            // entries.
            setBundleWindow();

            JSONArray mSubMissions = AJSONObject.optJSONArray(jsonBundle, "containingBundleIds");
            subMissions = new ArrayList<String>();

            if (mSubMissions != null) {
                for (int ctr = 0; ctr < mSubMissions.length(); ctr++) {
                    subMissions.add(mSubMissions.optString(ctr));
                }
            }
        }
    }

    /**
     * Serializes the cached JSON with String.getBytes(), which uses the platform default charset.
     */
    public byte[] getModelData() {
        return model.toString().getBytes();
    }

    public boolean haveModelData() {
        return model != null;
    }

    public void clearModelData() {
        model = null;
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();

        actions = new ArrayList<ATaskAction>();
        points = new ArrayList<APoint>();
        subMissions = new ArrayList<String>();

        date = Calendar.getInstance().getTime();
        price = 0.00D;
        earned = 0.00D;
    }

    /**
     * Makes a new currency object on each call and wraps the raw price; getEarnedPrice does the
     * same for earned.
     */
    public AMoney getTotalPrice() {
        ACurrency tmpCurrency = new ACurrency("SGD", "Singapore Dollar", "en-SG");
        return new AMoney(price, tmpCurrency);
    }

    public AMoney getEarnedPrice() {
        ACurrency tmpCurrency = new ACurrency("SGD", "Singapore Dollar", "en-SG");
        return new AMoney(earned, tmpCurrency);
    }

    /**
     * An empty list gives 0.
     */
    public int getCompletedPoints(ArrayList<APoint> pts) {
        int completed = 0;
        for (APoint pt : pts) {
            // Status 3 marks a completed point
            if (pt.status == APoint.PASSED) {
                completed++;
            }
        }
        return completed;
    }

    public int getCompletedPoints() {
        return getCompletedPoints(points);
    }

    /**
     * A null response changes nothing. Otherwise the tasks are merged, every point is given the
     * whole merged list, and tasksSynced becomes true even when the response holds no changes.
     */
    public void setSyncedTasks(ASyncTasksResponse syncTasksResponse) {
        if (syncTasksResponse != null) {
            performSyncOperation(syncTasksResponse);
            setupPointTasks(tasks);
            tasksSynced = true;
        }
    }

    /**
     * Deletions run first, then updated and created tasks are upserted by id. Example: tasks [t1,
     * t2], deleted [t2], updated [t1'], created [t3] gives [t1', t3]. Because deletions come
     * first, an id that is both deleted and updated ends up present in its updated form.
     */
    private void performSyncOperation(ASyncTasksResponse syncTasksResponse) {
        // If tasks are empty, directly add all tasks instead of searching each and updating single task
        if (tasks.isEmpty()) {
            tasks.addAll(syncTasksResponse.createdTasks);
            tasks.addAll(syncTasksResponse.updatedTasks);
        } else {
            // Loops: Removing deleted tasks
            for (String deletedId : syncTasksResponse.deletedTasks) {
                for (int ctr = 0; ctr < tasks.size(); ctr++) {
                    if (tasks.get(ctr).id.equals(deletedId)) {
                        tasks.remove(ctr);
                        break;
                    }
                }
            }

            // Loops: Updating changed tasks
            addUpdateTasks(syncTasksResponse.updatedTasks);

            // Loops: Adding new tasks if any
            addUpdateTasks(syncTasksResponse.createdTasks);
        }
    }

    /**
     * A known id is replaced in place and keeps its position; a new id is appended.
     */
    private void addUpdateTasks(ArrayList<ATSTask> mTasks) {
        for(ATSTask tmpTask: mTasks){
            int index = getTaskIndex(tmpTask);
            if (index == -1) {
                tasks.add(tmpTask);
            }
            else {
                tasks.set(index, tmpTask);
            }
        }
    }

    public int getTaskIndex(ATSTask searchTask) {
        return getTaskIndex(searchTask.id);
    }

    public int getTaskIndex(String taskId) {
        // Searches task index based on task id
        int index = -1;
        for (int ctr = 0; ctr < tasks.size(); ctr++) {
            if (tasks.get(ctr).id.equals(taskId)) {
                index = ctr;
                break;
            }
        }
        return index;
    }

    /**
     * Adopts the list itself. A null list leaves tasks null, passes null to every point and clears
     * tasksloaded.
     */
    public void setTasks(ArrayList<ATSTask> mTasks) {
        tasks = mTasks;
        setupPointTasks(mTasks);
        tasksloaded = mTasks != null;
    }

    public ArrayList<ATSTask> getTasks() {
        return tasks;
    }

    /**
     * Collects, in list order, every task whose id equals taskId; an unknown id gives an empty
     * list.
     */
    public ArrayList<ATSTask> getTasks(String taskId) {
        ArrayList<ATSTask> tasksSublist = new ArrayList<>();

        for (ATSTask mTask : tasks) {
            if (mTask.id.equals(taskId)) {
                tasksSublist.add(mTask);
            }
        }
        return tasksSublist;
    }

    /**
     * ArrayList.set throws on a bad index before any point is touched. Otherwise the old task is
     * detached from the first point that removes it, and the new task is attached to the first
     * point that accepts it.
     */
    public ATSTask updateTask(int index, ATSTask updatedTask) {
        ATSTask replacedTask = tasks.set(index, updatedTask);
        updatePointTask(replacedTask, updatedTask);
        return replacedTask;
    }

    /**
     * The task is always appended to tasks; the result only tells whether some point accepted it.
     */
    public boolean addTask(ATSTask mTask) {
        tasks.add(mTask);
        return addPointTask(mTask);
    }

    public ATSTask removeTask(int index) {
        ATSTask removedTask = tasks.remove(index);
        if (removedTask != null) {
            removePointTask(removedTask);
        }
        return removedTask;
    }

    /**
     * Every point gets the same list reference; what each point keeps depends on APoint.setTasks.
     */
    private void setupPointTasks(ArrayList<ATSTask> mTasks) {
        for (APoint point : points) {
            point.setTasks(mTasks);
        }
    }

    private void updatePointTask(ATSTask oldTask, ATSTask newTask) {
        removePointTask(oldTask);
        addPointTask(newTask);
    }

    /**
     * Stops at the first point whose removeOldTask returns true, so a task held by two points is
     * removed from the first one only.
     */
    private boolean removePointTask(ATSTask mTask) {
        boolean removed = false;

        for (APoint point : points) {
            if (point.removeOldTask(mTask)) {
                removed = true;
                break;
            }
        }

        return removed;
    }

    /**
     * Stops at the first point that accepts the task, so later points are never offered it.
     */
    private boolean addPointTask(ATSTask mTask) {
        boolean added = false;

        for (APoint point : points) {
            if (point.addNewTask(mTask)) {
                added = true;
                break;
            }
        }

        return added;
    }

    /**
     * With no points, all four window fields stay null. Both times come from getStartTime(), so
     * with a single point the start and end values are equal.
     */
    private void setBundleWindow() {
        if (points.isEmpty()) {
            return;
        }

        APoint firstPoint = points.get(0);
        startTime = firstPoint.getStartTime();
        startAddress = firstPoint.point.getFormattedAddress();

        APoint lastPoint = points.get(points.size() - 1);
        endTime = lastPoint.getStartTime();
        endAddress = lastPoint.point.getFormattedAddress();
    }

    public APoint getFirstPoint() {
        return points.size() > 0 ? points.get(0) : null;
    }

    public APoint getLastPoint() {
        return points.size() > 0 ? points.get(points.size() - 1) : null;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isTasksloaded() {
        return tasksloaded;
    }

    public boolean isTasksSynced() {
        return tasksSynced;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public boolean isProcessing() {
        return processing;
    }

    private void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * If the given point is processing, the bundle is marked processing at once; otherwise the
     * flag is recomputed from all points. Example: with P1 idle and P2 processing, a call with P1
     * gives true; once P2 stops, a call with P2 gives false.
     */
    public void setProcessing(APoint mPoint) {
        if (!mPoint.isProcessing()) {
            setProcessing(false);

            for (APoint point : points) {
                if (point.isProcessing()) {
                    setProcessing(true);
                    break;
                }
            }
        } else {
            setProcessing(true);
        }
    }

    /**
     * Keeps, in list order, the tasks for which haveCustomProperty(key, haveCustomProperty)
     * returns true.
     */
    public ArrayList<ATSTask> findTaskHavingCustomProperty(String key, int haveCustomProperty) {
        ArrayList<ATSTask> foundTasks = new ArrayList<>();

        for (ATSTask task : tasks) {
            if (task.haveCustomProperty(key, haveCustomProperty)) {
                foundTasks.add(task);
            }
        }
        return foundTasks;
    }

    public JSONArray getSyncTaskRequest() {
        JSONArray requestArr = new JSONArray();

        for (ATSTask task : tasks) {
            requestArr.put(task.getSyncRequest());
        }

        return requestArr;
    }

    /**
     * putOpt skips a null value, so a null bundleId leaves that key out. A JSONException is logged
     * and the partly filled object is still returned.
     */
    public JSONObject getSyncRequest() {
        JSONObject request = new JSONObject();

        try {
            request.putOpt("bundleId", bundleId);
            request.putOpt("lastUpdate", ISO8601DateFormatter.fromDate(timestamp.updatedAt));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At getSyncRequest() of ATSTask");
        }

        return request;
    }
}
