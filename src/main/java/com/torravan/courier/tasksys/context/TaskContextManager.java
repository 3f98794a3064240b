/*
 * Keeps the courier's in-memory tree of buckets, bundles and tasks in one shared instance, fills
 * it from web services with a fallback to the local tables, and applies server changes to it. Load
 * calls chain in one direction: buckets come first, then a bucket's bundles (local table, then
 * optional sync), then a bundle's tasks (local table, then optional sync). Incremental updates
 * from action responses or syncs go through delete, update and add passes. Each pass changes the
 * tree, writes the same change to the matching table and then tells the registered
 * TaskContextManagerListeners in one batch per pass. Most mutators assume buckets has already been
 * loaded, because they iterate buckets.buckets directly.
 */
package com.torravan.courier.tasksys.context;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.torravan.common.context.StaticContext;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.tasksys.TSNetworkSettings;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bucket.BucketCollection;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.bundle.ASyncBundlesResponse;
import com.torravan.common.model.tasksys.bundle.BundleCollection;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.tasks.ASyncTasksResponse;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.BucketServices;
import com.torravan.common.webservice.api.tasksys.BundleServices;
import com.torravan.common.webservice.api.tasksys.NetworkServices;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.context.events.AEvent;
import com.torravan.courier.context.events.AEventEngine;
import com.torravan.courier.tasksys.context.updates.ABucketUpdate;
import com.torravan.courier.tasksys.context.updates.ABundleReplace;
import com.torravan.courier.tasksys.context.updates.ABundleUpdate;
import com.torravan.courier.tasksys.context.updates.ATaskReplace;
import com.torravan.courier.tasksys.database.TSBucketTable;
import com.torravan.courier.tasksys.database.TSBundleTable;
import com.torravan.courier.tasksys.database.TSTaskTable;
import com.torravan.courier.tasksys.tasks.actions.offline.TSOfflineActionEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskContextManager {
    /**
     * Lazily created by getInstance and set back to null by reset, so the next getInstance builds
     * a fresh manager with empty caches.
     */
    private static TaskContextManager ourInstance;
    /**
     * Result callbacks for loadBuckets; failure is reported only when neither the network nor the
     * local bucket table produced any buckets.
     */
    public interface BucketContextListener {
        void onBucketLoadSuccess(BucketCollection bucketCollection);
        void onBucketLoadFailed(Exception ex);
    }
    /**
     * Result callbacks for loadBundles; onBundleLoadSuccess carries cached or locally stored
     * bundles, onBundleRemoteLoadSuccess the bucket's bundle list after a server sync has been
     * merged.
     */
    public interface BundleContextListener {
        void onBundleLoadSuccess(ArrayList<ABundle> bundles);
        void onBundleRemoteLoadSuccess(ArrayList<ABundle> bundles);
        void onBundleLoadFailed(Exception ex);
    }

    /**
     * Result callbacks for loadBundleTasks; the two success methods split the same way as for
     * bundles, local first and remote after syncing.
     */
    public interface BundleTasksContextListener {
        void onBundleTasksLoadSuccess(ABundle selectedBundle);
        void onBundleTasksRemoteLoadSuccess(ABundle selectedBundle);
        void onBundleTasksLoadFailed(Exception ex);
    }

    /**
     * Batch notifications sent after each incremental pass; each method receives every change of
     * one kind from one call, never an empty list.
     */
    public interface TaskContextManagerListener {
        void deletedBundles(ArrayList<ABucketUpdate> updatedBundles);
        void addedBundles(ArrayList<ABucketUpdate> updatedBundles);
        void updatedBundles(ArrayList<ABundleReplace> updatedBundles);
        void deletedTasks(ArrayList<ABundleUpdate> updatedTasks);
        void addedTasks(ArrayList<ABundleUpdate> updatedTasks);
        void updatedTasks(ArrayList<ATaskReplace> updatedTasks);
        void updateProcessingStatus(ABundleUpdate update);

    }
    /**
     * Result callbacks for loadNetworkSettings.
     */
    public interface NetworkSettingsContextListener {
        void onNetworkSettingsLoadSuccess(TSNetworkSettings networkSettings);
        void onNetworkSettingsLoadFailed(Exception ex);
    }
    /**
     * Null until downloadBuckets or loadDBBuckets succeeds; scanTask, setProcessingStatus and
     * every add, update and delete pass dereference it without a null check.
     */
    private BucketCollection buckets;
    /**
     * Cached after the first download attempt, whether it succeeded or not, so loadNetworkSettings
     * only contacts the server once per instance.
     */
    private TSNetworkSettings networkSettings;
    /**
     * Queue of requested events; notifyBundleDownloadSuccessUpdate reads its size and running
     * state to decide whether offline actions may run.
     */
    private AEventEngine eventEngine;
    /**
     * Registration order is notification order; duplicates are refused by registerListener.
     */
    private ArrayList<TaskContextManagerListener> listeners;
    /**
     * Lazy creation without locking, unlike reset, which is synchronized.
     */
    public static TaskContextManager getInstance() {
        if(ourInstance == null) {
            ourInstance = new TaskContextManager();
        }
        return ourInstance;
    }

    /**
     * Lets callers check for a live manager without creating one as a side effect of getInstance.
     */
    public static boolean isStaticInstanceExist() {
        return ourInstance != null;
    }

    /**
     * Tears down the database layer and empties the buckets, listeners and event queue before
     * dropping the instance, so the next getInstance starts with nothing loaded. Calling it when
     * no instance exists does nothing.
     */
    public static synchronized void reset() {
        if(ourInstance != null) {
            TSDBContextManager.reset();
            TSDBContextManager.shutDownExecutor();
            if (ourInstance.buckets != null) {
                ourInstance.buckets.buckets.clear();
            }
            ourInstance.listeners.clear();
            ourInstance.eventEngine.clear();
            TSDBContextManager.shutDown();
            ourInstance = null;
            ApplicationManager.releaseMemory();
        }
    }

    /**
     * The event engine is built with a null argument, and the listener list starts empty.
     */
    private TaskContextManager() {
        listeners = new ArrayList<>();
        eventEngine = new AEventEngine(null);
    }
    /**
     * Returns false and leaves the list unchanged when the same listener is already registered, so
     * a listener is never notified twice for one batch.
     */
    public synchronized boolean registerListener(TaskContextManagerListener listener) {
        if(listeners.contains(listener)) {
            return false;
        }
        listeners.add(listener);
        return true;
    }
    /**
     * Returns whether the listener was present.
     */
    public synchronized boolean unregisterListener(TaskContextManagerListener listener) {
        return listeners.remove(listener);
    }
    public void requestEvent(AEvent event) {
        eventEngine.add(event);
    }
    public AEventEngine getEventEngine() {
        return eventEngine;
    }

    public ABundleUpdate scanTask(String taskIdentifierTextField) {
        ABundleUpdate scannedUpdate = null;
        for(ABucket bucket : buckets.buckets){
            if(bucket.bucketType == ABucket.TODO) {
                // Prefer a task with a scanner-supported action, otherwise the first match
                ArrayList<ABundleUpdate> fallbackUpdates = new ArrayList<>();
                ABundleUpdate bucketMatch = null;
                for (ABundle bundle : bucket.getBundles()) {
                    for(ATSTask task: bundle.findTaskHavingCustomProperty(taskIdentifierTextField, ATSCustomProperty.ID)) {
                        ABundleUpdate bundleUpdate = new ABundleUpdate(bundle, task);
                        if(task.haveScannerSupportedAction()) {
                            bucketMatch = bundleUpdate;
                            break;
                        }
                        else {
                            fallbackUpdates.add(bundleUpdate);
                        }
                    }
                    if(bucketMatch != null) {
                        break;
                    }
                }
                // The fallback is used only when no task in the bucket had a scanner-supported
                // action.
                if(bucketMatch == null && !fallbackUpdates.isEmpty()) {
                    bucketMatch = fallbackUpdates.get(0);
                }
                if(bucketMatch != null) {
                    scannedUpdate = bucketMatch;
                }
            }
        }

        return scannedUpdate;
    }

    /**
     * Listeners hear about the change only when some point held the ids; otherwise nothing is
     * sent.
     */
    public void updateProcessingStatus(String[] idsSet, boolean b) {
        ABundleUpdate update = setProcessingStatus(idsSet, b);
        if(update != null) {
            for (TaskContextManagerListener listener: listeners) {
                listener.updateProcessingStatus(update);
            }

        }
    }

    /**
     * Marks the first point, in bucket and bundle order, whose task ids include idsSet, then lets
     * the bundle record that point and returns at once. So at most one bundle is touched per call,
     * and null means no point matched.
     */
    public ABundleUpdate setProcessingStatus(String[] idsSet, boolean b) {
        for(ABucket bucket : getBuckets().buckets){
            for(ABundle bundle : bucket.getBundles()) {
                APoint selectedPoint = null;
                for(APoint point: bundle.points){
                    if(point.taskIdsContains(idsSet)) {
                        point.setPointProcessingStatus(idsSet, b);
                        selectedPoint = point;
                        break;
                    }
                }
                if(selectedPoint != null) {
                    // The bundle is told which point changed only after the point's own flags are
                    // set.
                    bundle.setProcessing(selectedPoint);
                    return new ABundleUpdate(bundle, selectedPoint);
                }
            }
        }
        return null;
    }

    /**
     * Applies one action response in a fixed order: tasks first (deleted, changed, created), then
     * bundles (deleted, changed, created). Because task changes are applied to the bundles held
     * now, and setBundleLocalConfig carries loaded tasks over into a replacing bundle, those task
     * changes survive a later bundle replacement in the same response.
     */
    public synchronized void updateContext(ATaskActionResponse response) {
        this.deleteTasks(response.deletedTasks);
        this.addUpdateTasks(response.changedTasks);
        this.addUpdateTasks(response.createdTasks);

        this.deleteBundles(response.deletedBundles);
        this.addUpdateBundles(response.changedBundles);
        this.addUpdateBundles(response.createdBundles);
    }

    /**
     * Varargs entry point; it holds the manager lock while delegating to the list overload.
     */
    public synchronized void deleteBundles(String... ids) {
        this.deleteBundles(Arrays.asList(ids));
    }
    /**
     * Ids not found in memory are still passed to the table removal, so stale cached rows are
     * deleted even when the tree no longer holds them. Listeners get one deletedBundles call, and
     * only if something was removed from memory.
     */
    private void deleteBundles(List<String> ids) {
        ArrayList<ABucketUpdate> bucketUpdates = new ArrayList<>();

        for(String id: ids) {
            ABucketUpdate update = this.deleteBundle(id);
            if(update != null) {
                bucketUpdates.add(update);
            }
        }
        TSBundleTable bundleTable = new TSBundleTable();
        bundleTable.removeBundles(ids, TSDBContextManager.getContext());
        if(bucketUpdates.size() > 0) {
            for(TaskContextManagerListener listener: listeners) {
                listener.deletedBundles(bucketUpdates);
            }

        }
    }

    /**
     * Removes the bundle from the first bucket that contains the id and returns that bucket with
     * the removed bundle, or null.
     */
    private ABucketUpdate deleteBundle(String id) {
        ABucketUpdate bucketUpdate = null;
        for (ABucket bucket: buckets.buckets) {
            int index = bucket.getBundleIndex(id);
            if(index >= 0) {
                bucketUpdate = new ABucketUpdate(bucket, bucket.removeBundle(index));
                break;
            }
        }
        return bucketUpdate;
    }

    public synchronized void addUpdateBundles(ABundle... bundles) {
        this.addUpdateBundles(Arrays.asList(bundles));
    }
    /**
     * Bundles that are not already in a bucket come back from updateBundles and are then inserted
     * by addBundles, so the same list can carry both new and changed bundles.
     */
    public synchronized void addUpdateBundles(List<ABundle> bundles) {
        ArrayList<ABundle> addBundles = updateBundles(bundles);
        if(!addBundles.isEmpty()) {
            addBundles(addBundles);
        }
    }
    /**
     * Splits the input into replacements, which are reported together in a single updatedBundles
     * call, and bundles to add, which are returned in input order.
     */
    private ArrayList<ABundle> updateBundles(List<ABundle> bundles) {
        ArrayList<ABundleReplace> updatedBundles = new ArrayList<>();
        ArrayList<ABundle> addBundles = new ArrayList<>();
        for(ABundle bundle: bundles) {
            ABundleReplace updatedBundle = updateBundle(bundle);
            if(updatedBundle == null) {
                addBundles.add(bundle);
            }
            else {
                updatedBundles.add(updatedBundle);
            }
        }
        if(updatedBundles.size() > 0) {
            for(TaskContextManagerListener listener: listeners) {
                listener.updatedBundles(updatedBundles);
            }
        }
        return addBundles;
    }
    /**
     * Finds the bucket holding a bundle equal to the argument. If bucketId still names that
     * bucket, the bundle is swapped in place. Otherwise it is taken out and offered to each bucket
     * in turn until one accepts it through tryAddBundle. Null is returned when no bucket held the
     * bundle, or when a moved bundle found no taker. In the second case updateBundles passes it on
     * to addBundle, which adds it only to a bucket whose id equals its bucketId and which does not
     * already hold it.
     */
    private ABundleReplace updateBundle(ABundle bundle) {
        ABundleReplace updatedBundle = null;
        for (ABucket bucket: buckets.buckets) {
            int index = bucket.getBundleIndex(bundle);
            if(index >= 0) {
                ABucketUpdate oldValue;
                ABucketUpdate newValue = null;
                TSBundleTable bundleTable = new TSBundleTable();
                if(!bundle.bucketId.equals(bucket.id)){
                    oldValue = new ABucketUpdate(bucket, bucket.removeBundle(index));
                    for (ABucket targetBucket: buckets.buckets) {
                        if(targetBucket.tryAddBundle(bundle)) {
                            newValue = new ABucketUpdate(targetBucket, bundle);
                            break;
                        }
                    }
                }
                else {
                    oldValue = new ABucketUpdate(bucket, bucket.updateBundle(index, bundle));
                    newValue = new ABucketUpdate(bucket, bundle);
                }

                // A moved bundle that no bucket accepted is deleted from the table with the
                // non-executor removal, and no replacement is reported.
                if(newValue == null) {
                    bundleTable.removeBundleWithoutExecutor(oldValue.getBundle(), TSDBContextManager.getContext());
                }
                else {
                    bundleTable.updateCacheBundle(bundle, TSDBContextManager.getContext());
                    // This copies the old bundle's task list into the new one before any task
                    // reload, so a replacement from the server does not drop tasks that were
                    // already loaded.
                    setBundleLocalConfig(oldValue.getBundle(), newValue.getBundle());
                    if (newValue.getBucket().bucketType == ABucket.TODO) {
                        loadBundleTasks(ApplicationManager.getInstacne().getApplicationContext(), newValue.getBundle(), true, null);
                    }
                    updatedBundle = new ABundleReplace(oldValue, newValue);
                }
                break;
            }
        }
        return updatedBundle;
    }

    /**
     * Copies only when the old bundle's tasks were loaded, so a bundle whose tasks were never
     * fetched keeps whatever task state the new object arrived with.
     */
    private void setBundleLocalConfig(ABundle oldBundle, ABundle newBundle) {
        if(oldBundle.isTasksloaded()) {
            newBundle.setTasks(oldBundle.getTasks());
        }
    }

    /**
     * Varargs entry point, holding the manager lock while it delegates to the list overload.
     */
    public synchronized void addBundles(ABundle... bundles) {
        this.addBundles(Arrays.asList(bundles));
    }
    /**
     * Bundles without a matching bucket are silently skipped, and they are left out of the
     * addedBundles batch.
     */
    private void addBundles(List<ABundle> bundles) {
        ArrayList<ABucketUpdate> bundleUpdates = new ArrayList<>();
        for(ABundle bundle: bundles) {
            ABucketUpdate bundleUpdate = addBundle(bundle);
            if(bundleUpdate != null) {
                bundleUpdates.add(bundleUpdate);
            }
        }
        if(bundleUpdates.size() > 0) {
            for(TaskContextManagerListener listener: listeners) {
                listener.addedBundles(bundleUpdates);
            }
        }
    }

    private ABucketUpdate addBundle(ABundle bundle) {
        ABucketUpdate bundleUpdate = null;
        for(ABucket bucket : buckets.buckets){
            if(bucket.getBundleIndex(bundle) == -1 && (bundle.bucketId.equals(bucket.id))) {
                bucket.addBundle(bundle);
                TSBundleTable bundleTable = new TSBundleTable();
                bundleTable.smartCacheBundle(bundle, TSDBContextManager.getContext());
                if(bucket.bucketType == ABucket.TODO) {
                    loadBundleTasks(ApplicationManager.getInstacne().getApplicationContext(), bundle, true, null);
                }
                bundleUpdate = new ABucketUpdate(bucket, bundle);
                break;
            }
        }
        return bundleUpdate;
    }

    /**
     * Varargs entry point, holding the manager lock while it delegates to the list overload.
     */
    public synchronized void deleteTasks(String... ids) {
        this.deleteTasks(Arrays.asList(ids));
    }
    /**
     * As with bundles, every id is removed from the task table even if no in-memory bundle held
     * it. Listeners get a single deletedTasks call and only when at least one task was found in
     * memory.
     */
    private void deleteTasks(List<String> ids) {
        ArrayList<ABundleUpdate> bundleUpdates = new ArrayList<>();
        for(String id: ids) {
            ABundleUpdate update = this.deleteTask(id);
            if(update != null) {
                bundleUpdates.add(update);
            }
        }
        TSTaskTable taskTable = new TSTaskTable();
        taskTable.removeTasks(ids, TSDBContextManager.getContext());
        if(bundleUpdates.size() > 0) {
            for(TaskContextManagerListener listener: listeners) {
                listener.deletedTasks(bundleUpdates);
            }

        }
    }

    /**
     * Stops at the first bundle, in bucket order, that holds the id; the labelled-loop effect
     * comes from breaking out of the inner loop and then checking bundleUpdate in the outer one.
     */
    private ABundleUpdate deleteTask(String id) {
        ABundleUpdate bundleUpdate = null;
        for (ABucket bucket: buckets.buckets) {
            for (ABundle bundle: bucket.getBundles()) {
                int index = bundle.getTaskIndex(id);
                if(index >= 0) {
                    bundleUpdate = new ABundleUpdate(bundle, bundle.removeTask(index));
                    break;
                }
            }
            if(bundleUpdate != null) {
                break;
            }
        }
        return bundleUpdate;
    }

    public synchronized void addUpdateTasks(ATSTask... tasks) {
        this.addUpdateTasks(Arrays.asList(tasks));
    }

    /**
     * Tasks not found in any bundle are returned by updateTasks and inserted by addTasks, so a
     * mixed list of new and changed tasks needs no sorting by the caller.
     */
    public synchronized void addUpdateTasks(List<ATSTask> tasks) {
        List<ATSTask> addTask =  updateTasks(tasks);
        if(!addTask.isEmpty()) {
            addTasks(addTask);
        }
    }

    /**
     * Collects replacements into one updatedTasks notification and returns the tasks that matched
     * nothing, in input order.
     */
    private ArrayList<ATSTask> updateTasks(List<ATSTask> tasks) {
        ArrayList<ATaskReplace> taskUpdates = new ArrayList<>();
        ArrayList<ATSTask> addTask = new ArrayList<>();
        for(ATSTask task: tasks) {
            ATaskReplace update = updateTask(task);
            if(update == null) {
                addTask.add(task);
            }
            else {
                taskUpdates.add(update);
            }
        }
        if(taskUpdates.size() > 0) {
            for(TaskContextManagerListener listener: listeners) {
                listener.updatedTasks(taskUpdates);
            }
        }
        return addTask;
    }
    /**
     * Replaces the first task in bucket and bundle order that matches the argument, within its
     * current bundle. It does not compare bundleId, so a task whose bundle changed stays in the
     * bundle where it was found. The table row is then updated.
     */
    private ATaskReplace updateTask(ATSTask task) {
        ATaskReplace taskUpdate = null;
        for (ABucket bucket: buckets.buckets) {
            for (ABundle bundle: bucket.getBundles()) {

                int index = bundle.getTaskIndex(task);
                if (index >= 0) {
                    ABundleUpdate oldValue = new ABundleUpdate(bundle, bundle.updateTask(index, task));
                    ABundleUpdate newValue = new ABundleUpdate(bundle, task);
                    TSTaskTable taskTable = new TSTaskTable();
                    taskTable.updateCacheTask(task, TSDBContextManager.getContext());
                    taskUpdate = new ATaskReplace(oldValue, newValue);
                    break;
                }
            }
            if(taskUpdate != null) {
                break;
            }
        }
        return taskUpdate;
    }

    /**
     * Varargs entry point, holding the manager lock while it delegates to the list overload.
     */
    public synchronized void addTasks(ATSTask... tasks) {
        this.addTasks(Arrays.asList(tasks));
    }
    /**
     * Tasks whose bundleId matches no loaded bundle are dropped without notice.
     */
    private void addTasks(List<ATSTask> tasks) {
        ArrayList<ABundleUpdate> bundleUpdates = new ArrayList<>();
        for(ATSTask task: tasks) {
            ABundleUpdate taskUpdate = addTask(task);
            if(taskUpdate != null) {
                bundleUpdates.add(taskUpdate);
            }
        }
        if(bundleUpdates.size() > 0) {
            for(TaskContextManagerListener listener: listeners) {
                listener.addedTasks(bundleUpdates);
            }

        }
    }

    /**
     * Adds the task to the first bundle whose bundleId equals the task's and which does not hold
     * it yet, then caches it. It returns null if no bundle qualifies.
     */
    private ABundleUpdate addTask(ATSTask task) {
        ABundleUpdate taskUpdate = null;
        for (ABucket bucket: buckets.buckets) {
            for (ABundle bundle: bucket.getBundles()) {
                if (bundle.getTaskIndex(task) == -1) {
                    if(task.bundleId.equals(bundle.bundleId)) {
                        bundle.addTask(task);
                        TSTaskTable taskTable = new TSTaskTable();
                        taskTable.smartCacheTask(task, TSDBContextManager.getContext());
                        taskUpdate = new ABundleUpdate(bundle, task);
                        break;
                    }
                }
            }
            if(taskUpdate != null) {
                break;
            }
        }
        return taskUpdate;
    }

    /**
     * Answers from the cached value when there is one, even if it came from a failed download;
     * otherwise it fetches the settings.
     */
    public void loadNetworkSettings(final Context context, final NetworkSettingsContextListener listener) {
        if(networkSettings != null) {
            if(listener != null) {
                listener.onNetworkSettingsLoadSuccess(networkSettings);
            }
        }
        else {
            downloadNetworkSettings(context, listener);
        }
    }

    /**
     * The service result is stored on the manager before the listener is called. A failure is
     * reported first and then replaced by settings built from null, so later calls never retry the
     * download.
     */
    private void downloadNetworkSettings(final Context context, final NetworkSettingsContextListener listener) {
        NetworkServices service = new NetworkServices();
        service.getNetworkSettings(context, StaticContext.getLoggedInUserDetail(), new NetworkServices.NetworkServicesListener() {
            @Override
            public void onSuccess(TSNetworkSettings networkSettings) {
                TaskContextManager.this.networkSettings = networkSettings;
                if(listener != null) {
                    listener.onNetworkSettingsLoadSuccess(networkSettings);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                if(listener != null) {
                    listener.onNetworkSettingsLoadFailed(ex);
                }
                TaskContextManager.this.networkSettings = new TSNetworkSettings(null);

            }

            @Override
            public void onForceLogout(Exception ex) {

            }
        });
    }

    /**
     * Buckets are fetched only once per instance; after that the cached collection is returned
     * synchronously, with no refresh.
     */
    public void loadBuckets(final Context context, final BucketContextListener listener) {
        if(buckets != null) {
            if(listener != null) {
                listener.onBucketLoadSuccess(buckets);
            }
        }
        else {
            downloadBuckets(context, listener);
        }
    }
    /**
     * A successful download replaces the buckets and rewrites the bucket table. Any failure falls
     * back to the local table, which decides whether the listener sees success or the original
     * exception.
     */
    private void downloadBuckets(final Context context, final BucketContextListener listener) {
        BucketServices service = new BucketServices();
        service.getBuckets(context, StaticContext.getLoggedInUserDetail(), new BucketServices.BucketServicesListener() {
            @Override
            public void onSuccess(BucketCollection bucketCollection) {
                buckets = bucketCollection;
                TSBucketTable bucketTable = new TSBucketTable();
                bucketTable.cacheBucketCollection(buckets, TSDBContextManager.getContext());
                if(listener != null) {
                    listener.onBucketLoadSuccess(buckets);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                loadDBBuckets(context, ex, listener);
            }

            @Override
            public void onForceLogout(Exception ex) {

            }
        });
    }

    /**
     * Rebuilds buckets from the whole bucket table, with no where clause. An empty result reports
     * the network exception as a failure and leaves buckets null. A non-empty one is adopted and
     * reported as success. A toast is then shown with the error message, unless JResponseError
     * classes the exception as a connection error.
     */
    private void loadDBBuckets(final Context context, final Exception ex, final BucketContextListener listener) {
        final TSBucketTable bucketTable = new TSBucketTable();
        TSDBContextManager dbContext = TSDBContextManager.getContext();
        dbContext.getDataInBackground(bucketTable.getTableName(), null, new TSDBContextManager.DBTaskContextManagerListener() {
            @Override
            public void onQueryExecuted(Cursor cursor) {
                BucketCollection collection = bucketTable.getBucketCollection(cursor);
                if(collection.isEmpty()) {
                    if(listener != null) {
                        listener.onBucketLoadFailed(ex);
                    }
                }
                else {
                    TaskContextManager.this.buckets = collection;
                    if(listener != null) {
                        listener.onBucketLoadSuccess(TaskContextManager.this.buckets);
                    }
                    if (!JResponseError.isNetConnectionError(ex)) {
                        Utils.showToastOnMainThread(context, ex.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Already-loaded buckets answer immediately from memory and sync only when shouldRefresh is
     * set. Unloaded buckets are filled from the local table first, so the listener can see
     * onBundleLoadSuccess before any remote result.
     */
    public void loadBundles(final Context context, final ABucket bucket, final boolean shouldRefresh, final BundleContextListener listener) {
        if(bucket.isLoaded()) {
            if(listener != null) {
                listener.onBundleLoadSuccess(bucket.getBundles());
            }
            if(shouldRefresh) {
                downloadBundles(context, bucket, listener);
            }
        }
        else {
            loadDBBundles(context, bucket, shouldRefresh, listener);
        }

    }

    /**
     * On failure only onBundleLoadFailed is sent, and the bucket keeps its current bundles.
     */
    private void downloadBundles(final Context context, final ABucket bucket, final BundleContextListener listener) {
        BundleServices service = new BundleServices();
        service.syncBundles(context, bucket, StaticContext.getLoggedInUserDetail(), new BundleServices.syncedBundleServicesListener() {
            @Override
            public void onSuccess(ASyncBundlesResponse bundleCollection) {
                // New or changed bundles in this bucket type need their tasks fetched first
                if(bucket.bucketType == ABucket.TODO && (!bundleCollection.createdBundles.isEmpty() || !bundleCollection.changedBundles.isEmpty())) {
                    // Completion is deferred until every created or changed bundle has finished
                    // its task sync; see downloadTaskForBundles.
                    downloadTaskForBundles(context, bucket, bundleCollection, listener);
                }
                else {
                    notifyBundleDownloadSuccessUpdate(context, bucket, bundleCollection, listener);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                if(listener != null) {
                    listener.onBundleLoadFailed(ex);
                }
            }

            @Override
            public void onForceLogout(Exception ex) {

            }
        });
    }
    /**
     * Loads the bucket's rows from the bundle table, attaches tasks for each bundle from the task
     * table and installs the bundles on the bucket. It reports them and then, if asked, starts a
     * server sync that reuses the same listener.
     */
    private void loadDBBundles(final Context context, final ABucket bucket, final boolean shouldRefresh, final BundleContextListener listener) {
        final TSBundleTable bundleTable = new TSBundleTable();
        TSDBContextManager dbContext = TSDBContextManager.getContext();
        dbContext.getDataInBackground(bundleTable.getTableName(), bundleTable.getWhereClause(bucket.id), new TSDBContextManager.DBTaskContextManagerListener() {
            @Override
            public void onQueryExecuted(Cursor cursor) {
                BundleCollection collection = bundleTable.getBundleCollection(cursor);
                TSTaskTable taskTable = new TSTaskTable();
                for(ABundle bundle: collection.bundles) {
                    // Each bundle gets its task list from a separate task-table query, keyed by
                    // its bundleId.
                    TSDBContextManager.getContext().getData(taskTable.getTableName(), taskTable.getWhereClause(bundle.bundleId), new TSDBContextManager.DBTaskContextManagerListener() {
                        @Override
                        public void onQueryExecuted(Cursor cursor) {
                            bundle.setTasks(taskTable.getTaskList(cursor));
                        }
                    });
                }
                bucket.setBundles(collection.bundles);
                if(listener != null) {
                    listener.onBundleLoadSuccess(collection.bundles);
                }
                if(shouldRefresh) {
                    downloadBundles(context, bucket, listener);
                }
            }
        });
    }

    /**
     * Merges the sync result into the bucket and rewrites that bucket's rows in the bundle table
     * before reporting. Offline actions are started only when the event queue is empty and not
     * running, so queued events are not overtaken by offline replays.
     */
    private void notifyBundleDownloadSuccessUpdate(Context context, ABucket bucket, ASyncBundlesResponse bundleCollection, BundleContextListener listener) {
        bucket.setSyncedBundles(bundleCollection);
        TSBundleTable bundleTable = new TSBundleTable();
        bundleTable.cacheBundleCollection(bundleCollection , bucket.id, TSDBContextManager.getContext());
        if(listener != null) {
            listener.onBundleRemoteLoadSuccess(bucket.getBundles());
        }
        if (eventEngine.getQueueSize() == 0 && !eventEngine.isEventQueueRunning()) {
            TSOfflineActionEngine.getInstance().execute(context);
        }
    }
    /**
     * Counts finished task syncs down with the shared bundles list. Changed bundles are queued
     * before created ones, and each remote success or failure removes one entry. When the list
     * empties, the bucket update is published. For example, 2 changed plus 1 created gives 3
     * entries, and the third callback triggers notifyBundleDownloadSuccessUpdate. Local-load
     * callbacks do nothing, because every load is started with shouldRefresh true and ends in a
     * remote call.
     */
    private void downloadTaskForBundles(final Context context, final ABucket bucket, final ASyncBundlesResponse bundleCollection, final BundleContextListener listener) {
        final ArrayList<ABundle> bundles = new ArrayList<>();
        BundleTasksContextListener taskListener = new BundleTasksContextListener() {
            @Override
            public void onBundleTasksLoadSuccess(ABundle selectedBundle) {

            }

            @Override
            public void onBundleTasksRemoteLoadSuccess(ABundle selectedBundle) {
                bundles.remove(0);
                if(bundles.isEmpty()) {
                    notifyBundleDownloadSuccessUpdate(context, bucket, bundleCollection, listener);
                }
            }

            @Override
            public void onBundleTasksLoadFailed(Exception ex) {
                bundles.remove(0);
                if(bundles.isEmpty()) {
                    notifyBundleDownloadSuccessUpdate(context, bucket, bundleCollection, listener);
                }
            }
        };
        bundles.addAll(bundleCollection.changedBundles);
        bundles.addAll(bundleCollection.createdBundles);
        for(ABundle bundle: bundles) {
            loadBundleTasks(context, bundle, true, taskListener);
        }
    }


    /**
     * Mirrors loadBundles one level down: loaded tasks are reported at once and optionally
     * refreshed, while unloaded ones are read from the task table first.
     */
    public void loadBundleTasks(final Context context, final ABundle bundle, final boolean shouldRefresh, final BundleTasksContextListener listener) {
        if(bundle.isTasksloaded()) {
            if(listener != null) {
                listener.onBundleTasksLoadSuccess(bundle);
            }
            if(shouldRefresh) {
                downloadTasksForBundle(context, bundle, listener);
            }
        }
        else {
            loadDBTasks(context, bundle, shouldRefresh, listener);
        }
    }
    /**
     * Replaces the bundle's tasks with the rows stored for its bundleId, reports them and then, if
     * asked, syncs with the server using the same listener.
     */
    private void loadDBTasks(final Context context, final ABundle bundle, final boolean shouldRefresh, final BundleTasksContextListener listener) {
        final TSTaskTable taskTable = new TSTaskTable();
        TSDBContextManager dbContext = TSDBContextManager.getContext();
        dbContext.getDataInBackground(taskTable.getTableName(), taskTable.getWhereClause(bundle.bundleId), new TSDBContextManager.DBTaskContextManagerListener() {
            @Override
            public void onQueryExecuted(Cursor cursor) {
                ArrayList<ATSTask> tasks = taskTable.getTaskList(cursor);
                bundle.setTasks(tasks);
                if(listener != null) {
                    listener.onBundleTasksLoadSuccess(bundle);
                }
                if(shouldRefresh) {
                    downloadTasksForBundle(context, bundle, listener);
                }
            }
        });
    }
    /**
     * A successful sync is merged into the bundle and written to the task table before the
     * listener is told, so the table is up to date when onBundleTasksRemoteLoadSuccess runs.
     */
    private void downloadTasksForBundle(final Context context, final ABundle bundle, final BundleTasksContextListener listener) {
        TaskServices service = new TaskServices();
        service.syncTasksForBundle(context, bundle, StaticContext.getLoggedInUserDetail(), new TaskServices.TaskServicesListener() {
            @Override
            public void onSuccess(ASyncTasksResponse taskCollection) {
                bundle.setSyncedTasks(taskCollection);
                new TSTaskTable().cacheTasks(taskCollection, TSDBContextManager.getContext());
                if(listener != null) {
                    listener.onBundleTasksRemoteLoadSuccess(bundle);
                }

            }

            @Override
            public void onFailure(Exception ex) {
                if(listener != null) {
                    listener.onBundleTasksLoadFailed(ex);
                }
            }

            @Override
            public void onForceLogout(Exception ex) {

            }
        });
    }
    /**
     * Null until a bucket load has succeeded.
     */
    public BucketCollection getBuckets() {
        return buckets;
    }

    /**
     * Null before the first download attempt; after a failed one it holds settings built from
     * null.
     */
    public TSNetworkSettings getNetworkSettings() {
        return this.networkSettings;
    }
}
