package com.torravan.courier.context;

import android.database.Cursor;

import com.torravan.common.context.StaticContext;
import com.torravan.common.database.DBQueryExecutor;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.ApackageResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.context.events.AEvent;
import com.torravan.courier.context.events.AEventEngine;
import com.torravan.courier.database.JobsCacheTable;
import com.torravan.courier.database.PendingActionsTable;

import java.util.ArrayList;

/**
 * <p>
 * The Job Context Manager is a helper class to ensure the maximum amount of thread safety. This
 * Manager class manages the Reception of the jobs to the delegates. The manager also manages the
 * job data that can be used throughout the entire application on both the UI thread and the async
 * thread of the application.
 * 
 */
public class JobContextManager {

    public static final String TAG = "ash_context";

    /**
     * The job context singleton that is initialized upon first usage.
     */
    private static JobContextManager _sharedMySingleton;

    /**
     * The collection delegate listener for the job context manager.
     */
    private ArrayList<JobContextManagerDelegate> delegates;

    /**
     * The collection of jobs that this user has for the application.
     */
    private ArrayList<AJobResponse> jobs;

    /**
     * The event engine that takes care of the queue loading activity of the application.
     */
    private AEventEngine eventEngine;
    /**
     * Set true by syncUpdatedJobs, or by a cache load that returned at least one job. Once true,
     * tryLoadJobsFromDB serves the in-memory list and never queries the cache again. Only reset()
     * brings back false, by dropping the singleton.
     */
    private boolean firstSyncCompleted;

    public boolean isFirstSyncCompleted() {
        return firstSyncCompleted;
    }

    public static boolean isStaticInstanceExist() {
        return (_sharedMySingleton != null);
    }

    /**
     * The static method to create a singleton context.
     * 
     * @return the Job Context Manager Singleton
     */
    public static JobContextManager context() {
        // Fields are filled here rather than in the constructor. An instance created after reset()
        // starts with no delegates, no jobs and firstSyncCompleted false.
        if (_sharedMySingleton == null) {
            _sharedMySingleton = new JobContextManager();
            _sharedMySingleton.delegates = new ArrayList<JobContextManagerDelegate>();
            _sharedMySingleton.jobs = new ArrayList<AJobResponse>();
            _sharedMySingleton.eventEngine = new AEventEngine(null);
            _sharedMySingleton.firstSyncCompleted = false;
        }

        return _sharedMySingleton;
    }

    /**
     * Add the delegate which listens to the job context manager. This will notifiy the delegates
     * about changes in the job collections located in the job context manager.
     * 
     * @param delegate
     *            The job context manager delegate to add to the delegate list.
     */
    public synchronized void registerForDelegate(JobContextManagerDelegate delegate) {
        registerForDelegate(delegate, true);
    }

    public synchronized void registerForDelegate(JobContextManagerDelegate delegate, boolean notify) {
        // The delegate must not be null; getClass() is called before any check.
        Log.d(TAG, "registering delegate : " + delegate.getClass());

        // contains() uses equals(), so a second registration is ignored and sends no notification.
        if (!delegates.contains(delegate)) {
            Log.d(TAG, "Delegate Registered : " + delegate.getClass());
            delegates.add(delegate);

            // The whole current list is replayed to every registered delegate, not only the new
            // one.
            if (notify)
                syncedJobUpdate(jobs, JobContextManagerDelegate.JobContextManagerDelegateName.updatedJobs);
        }
        
        Log.d("delegates Count ===>>> " + delegates.size());
    }

    /**
     * Remove the target delegate from the delegate list.
     * 
     * @param delegate
     *            The job context manager delegate to remove from the delegate list.
     * @return true if the value is removed, false otherwise.
     */
    public synchronized boolean removeFromDelegate(JobContextManagerDelegate delegate) {
        return delegates.remove(delegate);
    }

    /**
     * Request the event that needs processing by the Event Engine.
     * 
     * @param obj
     *            The abstract event that needs processing in the application.
     */
    public void requestEvent(AEvent obj) {
        eventEngine.add(obj);
    }

    /**
     * Get the event engine that is related to the current Job Context Manager instance.
     * 
     * @return the event engine for processing
     */
    public AEventEngine getEventEngine() {
        return eventEngine;
    }

    /**
     * Get the collection of jobs. It is recommended that this not be modified directly if necessary
     * the method generation to update job data upon modification.
     * 
     * @return the job collection for the current job context manager.
     */
    public ArrayList<AJobResponse> getJobs() {
        // This is the live list, not a copy. Changes made through it skip the cache writes and the
        // delegate notifications that the other methods perform.
        return jobs;
    }

    /**
     * Get the target job index value in the collection.
     * 
     * @param jobId
     *            The job id that needs to have the index value located in the collection.
     * @return the index value of the target job if not found -1 value is returned.
     */
    public synchronized int getJobIndex(String jobId) {
        // Reads the list through context(), so it only matches this instance's list while this
        // instance is the singleton. The first match wins, a null jobId never matches, and a job
        // with a null id throws.
        int index = -1;

        ArrayList<AJobResponse> jobs = JobContextManager.context().getJobs();
        for (int i = 0; i < jobs.size(); i++) {
            if (jobs.get(i).id.equals(jobId)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Returns the first job in list order with an equal trackingId, or null. Unlike the other
     * accessors it takes no lock.
     */
    public AJobResponse getJobByTrackingId(String trackingId) {
        AJobResponse job = null;
        for (int i = 0; i < jobs.size(); i++) {
            if (jobs.get(i).trackingId.equals(trackingId)) {
                job = jobs.get(i);
                break;
            }
        }
        return job;
    }

    /**
     * Get the target job value in the collection.
     * 
     * @param jobId
     *            The job id that needs to have the job value located in the collection.
     * @return the job object from the job collection, if not found "NULL" is returned.
     */
    public synchronized AJobResponse getJob(String jobId) {
        AJobResponse job = null;
        for (int i = 0; i < jobs.size(); i++) {
            if (jobs.get(i).id.equals(jobId)) {
                job = jobs.get(i);
                break;
            }
        }

        return job;
    }

    /**
     * Retrieve the target job based on different kinds of identification value that includes:
     * <p>
     * 1. Job Tracking Id.
     * </p>
     * <p>
     * 2. Job Custom Id.
     * </p>
     * <p>
     * 3. Package Tracking Id of the last drop off.
     * </p>
     * <p>
     * 4. Package Custom Id of the last drop off.
     * </p>
     * 
     * @param id
     *            The id of the current job that needs to be searched.
     * @return a job that matches the search filters to retrieve the job.
     */
    public synchronized AJobResponse scanJob(String id) {
        AJobResponse job = null;

        boolean matchStatus = false;
        // Job-level ids are checked before the packages of the last drop-off. The first job in
        // list order that matches on either wins, and null is returned when none match.
        for (int i = 0; i < jobs.size(); i++) {
            AJobResponse currJob = jobs.get(i);

            // Check for job properties.
            if (currJob.trackingId.equals(id) || currJob.customPropertyListMatches(id)) {
                matchStatus = true;
            }

            // If the job doesn't match get the last drop off from the job.
            if (!matchStatus) {
                // Reached for every job that did not match on its own ids, so lastDropOff and its
                // packages must be non-null for those jobs.
                ArrayList<ApackageResponse> packages = currJob.lastDropOff.packages;
                for (int j = 0; j < packages.size(); j++) {
                    ApackageResponse parcel = packages.get(j);
                    if (parcel.trackingId.equals(id) || parcel.customIDListContains(id)) {
                        matchStatus = true;
                        break;
                    }
                }
            }

            if (matchStatus) {
                job = currJob;
                break;
            }
        }

        return job;
    }

    /**
     * Ensure that the Job Context Manager is reset and ready to be used with the application.
     */
    public static synchronized void reset() {
        // The executor is shut down first. For that reason the cache is cleared by a direct call
        // in rawJobRemoveAllOperation and not through the executor. DBContextManager.shutDown()
        // must come after that clear; run earlier, the clear would build a fresh DBContextManager
        // through getContext().
        if (_sharedMySingleton != null) {
            DBContextManager.shutDownExecutor();

            _sharedMySingleton.rawJobRemoveAllOperation();
            // Clear all the delegates from the database context upon reset. This will ensure that
            // no retention of data occurs.
            _sharedMySingleton.delegates.clear();

            _sharedMySingleton.eventEngine.clear();

            DBContextManager.shutDown();

            ApplicationManager.releaseMemory();

            _sharedMySingleton = null;
        }
    }

    /**
     * Unlike reset(), the jobs, the cache and the singleton are kept; only the delegates are
     * dropped.
     */
    public static synchronized void clear() {
        if (_sharedMySingleton != null) {
            _sharedMySingleton.delegates.clear();

            ApplicationManager.releaseMemory();
        }
    }

    /**
     * Update a job in the synced format on the delegate listener.
     * 
     * @param job
     *            The job information that needs to be processed as a collection.
     * @param moduleName
     *            The module name that will called on the delegate that needs to be synced.
     */
    private synchronized void syncedSingleJobUpdate(AJobResponse job,
            JobContextManagerDelegate.JobContextManagerDelegateName moduleName) {

        ArrayList<AJobResponse> jobs = new ArrayList<AJobResponse>();
        jobs.add(job);

        syncedJobUpdate(jobs, moduleName);
    }

    /**
     * Update the job information to the delegate listeners in the job context manager.
     * 
     * @param jobs
     *            The job collection that is passed to the delegates.
     * @param moduleName
     *            The filter that is used to identify the job for the delegates.
     */
    private synchronized void syncedJobUpdate(ArrayList<AJobResponse> jobs,
            JobContextManagerDelegate.JobContextManagerDelegateName moduleName) {

        // updatedJob and jobRemoved read only element 0, so their list needs at least one element.
        // refreshUI ignores the list, so null is accepted there.
        switch (moduleName) {
        case updatedJobs:
            informUpdateJobsDelegate(jobs);
            break;
        case updatedJob:
            informUpdateJobDelegate(jobs.get(0));
            break;
        case jobRemoved:
            informRemoveJobDelegate(jobs.get(0));
            break;
        case refreshUI:
            informRefreshUIDelegate();
            break;
        }
    }

    /**
     * Update the delegate listeners in the engine that there has been a renewal of the job lists.
     * 
     * @param updatedJobs
     *            The updated job set information that will be sent to the delegates.
     */
    private void informUpdateJobsDelegate(ArrayList<AJobResponse> updatedJobs) {
        Log.d(TAG, "InformUpdateJobsDelegate Begin!!!");
        // These callbacks walk a copy of the list, so a delegate may leave (or register others)
        // from inside them. refreshUI() is called only on delegates whose callback returned true.
        for (JobContextManagerDelegate delegate : new ArrayList<JobContextManagerDelegate>(delegates)) {
            if (delegate.updatedJobs(updatedJobs)) {
                delegate.refreshUI();
            }
        }
        Log.d(TAG, "InformUpdateJobsDelegate End!!!");
    }

    /**
     * Inform to the delegates in the job context manager that a job information has been updated.
     * 
     * @param job
     *            The updated job information that has been id matched.
     */
    private void informUpdateJobDelegate(AJobResponse job) {
        Log.i(TAG, "InformUpdateJobDelegate Begin!!!");
        for (JobContextManagerDelegate delegate : new ArrayList<JobContextManagerDelegate>(delegates)) {
            if (delegate.updatedJob(job)) {
                delegate.refreshUI();
            }
        }
        Log.i(TAG, "InformUpdateJobDelegate End!!!");
    }

    /**
     * Inform the delegates that there is a job removal at the current user.
     * 
     * @param job
     *            The job information that needs to be removed from the engine.
     */
    private void informRemoveJobDelegate(AJobResponse job) {
        Log.e(TAG, "InformRemoveJobDelegate Begin!!!");
        for (JobContextManagerDelegate delegate : new ArrayList<JobContextManagerDelegate>(delegates)) {
            if (delegate.jobRemoved(job)) {
                delegate.refreshUI();
            }
        }
        Log.e(TAG, "InformRemoveJobDelegate End!!!");
    }

    /**
     * Update the UI of the delegate objects.
     */
    private void informRefreshUIDelegate() {
        Log.e(TAG, "InformRefreshUIDelegate Begin!!!");

        for (JobContextManagerDelegate delegate : new ArrayList<JobContextManagerDelegate>(delegates)) {
            delegate.refreshUI();
        }
        Log.e(TAG, "InformRefreshUIDelegate End!!!");
    }

    /**
     * <p>
     * Try to load the job collection information from the local database cache. The database cache
     * can be stale data.
     * </p>
     * 
     * @param listener
     *            The listener that is informed when the jobs have been loaded.
     */
    public synchronized void tryLoadJobsFromDB(final DBQueryExecutor.DBQueryExecutorListener listener) {
        // After the first sync the listener runs at once on the caller's thread with the live
        // list. Otherwise it runs later on a query thread with a fresh list.
        if (firstSyncCompleted) {
            if (listener != null)
                listener.onLoadingCompleted(jobs);
        } else {
            final long startTime = System.currentTimeMillis();

            final JobsCacheTable table = new JobsCacheTable();

            DBContextManager.getContext().getData(table.getTableName(), null,
                    new DBContextManager.DBJobContextManagerListener() {

                        @Override
                        public void onQueryExecuted(Cursor cursor) {

                            final ArrayList<AJobResponse> jobs = table.getProcessedData(cursor, listener);

                            PendingActionsTable table = new PendingActionsTable();

                            // Apply the pending actions to the loaded jobs.
                            DBContextManager.getContext().getData(table.getTableName(), null,
                                    new DBContextManager.DBJobContextManagerListener() {

                                        @Override
                                        public void onQueryExecuted(Cursor c) {

                                            table.updateProcessingJobs(c, jobs);

                                            // This runs on the query thread after
                                            // tryLoadJobsFromDB has returned, so this manager's
                                            // lock is taken here. An empty cache, or a sync that
                                            // already completed, leaves jobs and
                                            // firstSyncCompleted as they were.
                                            synchronized (JobContextManager.this) {
                                                if (jobs.size() > 0 && !firstSyncCompleted) {
                                                    JobContextManager.this.jobs = jobs;
                                                    firstSyncCompleted = true;
                                                }
                                            }

                                            Log.i("ash_api", "Loading Jobs from DB Cache Time : "
                                                    + Utils.elapsedTimeInSec(startTime) + " Sec");

                                            // Called even when nothing was loaded, with the empty
                                            // list.
                                            if (listener != null)
                                                listener.onLoadingCompleted(jobs);
                                        }

                                    });
                        }

                    });
        }
    }

    /**
     * Remove the jobs with the given ids from the collection and inform the delegates.
     * 
     * @param delCollection
     *            The ids of the jobs that need to be removed.
     */
    public synchronized void syncDeletedJobs(ArrayList<String> delCollection) {
        // With an empty in-memory list nothing is removed and delegates are not told. Unknown ids,
        // and repeats of an id already removed, are skipped. Each removal also queues deletes of
        // the cache row and its pending actions.
        if (jobs.size() != 0) { // Empty
            for (String delJobId : delCollection) {
                int index = getJobIndex(delJobId);

                if (index != -1) {
                    rawJobRemoveOperation(index);
                }
            }

            syncedJobUpdate(jobs, JobContextManagerDelegate.JobContextManagerDelegateName.updatedJobs);
        }
    }

    /**
     * This method is thread-safe and can be called from any Thread type.
     */
    public synchronized void syncUpdatedJobs(ArrayList<AJobResponse> updateCollection) {
        // An empty list takes the whole collection after clearing the cache table, and here empty
        // jobs are not filtered out. Otherwise empty jobs are skipped, unknown ids are appended
        // and known ids are replaced in place. Delegates are notified and the first sync is marked
        // complete even when the collection is empty.
        if (jobs.size() == 0) {
            rawJobAddAllOperation(updateCollection);
        } else {
            for (AJobResponse updateJob : updateCollection) {
                int index = getJobIndex(updateJob.id);

                if (updateJob.isEmpty()) {
                    Log.e(ApplicationManager.getInstacne().getLogFile(), "Oops adding empty job at syncJobs(" + index
                            + ")");
                    continue;
                }

                // Rower Operation
                if (index == -1) {
                    rawJobAddOperation(updateJob);
                } else {
                    rawJobUpdateOperation(updateJob, index);
                }
            }
        }

        // Column Operation
        syncedJobUpdate(jobs, JobContextManagerDelegate.JobContextManagerDelegateName.updatedJobs);
        
        firstSyncCompleted = true;
    }

    /**
     * Update the target job object at the first object with the new job object information.
     * 
     * @param previousJob
     *            The previous job object that is used to identify the index.
     * @param updateJob
     *            The updated job information for the new job that needs to be updated.
     * @return true if the previous job was found and replaced, false otherwise.
     */
    public synchronized boolean updateJob(AJobResponse previousJob, AJobResponse updateJob) {
        boolean status = false;
        // contains() and indexOf() use equals(), so the first equal element is replaced. When
        // previousJob is absent nothing changes and no delegate is told.
        if (jobs.contains(previousJob)) {

            // Rower Operation
            rawJobUpdateOperation(updateJob, jobs.indexOf(previousJob));

            // Column Operation
            syncedSingleJobUpdate(updateJob, JobContextManagerDelegate.JobContextManagerDelegateName.updatedJob);

            status = true;
        }

        return status;
    }

    /**
     * Add a new job to the list and update the target delegates.
     * 
     * @param newJob
     *            The new job to be added to the context.
     */
    public synchronized void addJob(AJobResponse newJob) {
        // Empty jobs are logged and dropped without notifying delegates.
        if (newJob.isEmpty()) {
            Log.e(ApplicationManager.getInstacne().getLogFile(), "Oops adding empty job at addJob(...)");
        } else {
            // Rower Operation
            rawJobAddOperation(newJob);

            // Column Operation
            syncedSingleJobUpdate(newJob, JobContextManagerDelegate.JobContextManagerDelegateName.updatedJob);
        }
    }

    /**
     * Add or update an existing job information in the context.
     * 
     * @param oldJob
     *            The old job information that is used to compare that case of additon or
     *            modification of an existing job.
     * @param newJob
     *            The new job information that needs to be modified and additon.
     */
    public synchronized void addUpdateJob(AJobResponse oldJob, AJobResponse newJob) {
        // newJob is appended only when oldJob is not in the list, so at most one of the two paths
        // runs.
        if (!updateJob(oldJob, newJob)) {
            addJob(newJob);
        }
    }

    /**
     * Remove the target job from the job context.
     * 
     * @param jobId
     *            The id of the job that needs to be removed.
     */
    public synchronized void removeJob(String jobId) {

        // An unknown id changes nothing and notifies no delegate.
        int index = getJobIndex(jobId);
        if (index != -1) {

            AJobResponse job = rawJobRemoveOperation(index);
            // Column Operation
            syncedSingleJobUpdate(job, JobContextManagerDelegate.JobContextManagerDelegateName.jobRemoved);
        }
    }

    /**
     * The local refresh and reload of the job engine. This will force the manager to re-render the
     * UI screen and does not require the database task completed at the same time.
     */
    public synchronized void refreshUI() {
        // Column Operation
        syncedJobUpdate(null, JobContextManagerDelegate.JobContextManagerDelegateName.refreshUI);
    }

    /**
     * Reset the collection the jobs and add all the jobs into the list.
     */
    private void rawJobAddAllOperation(ArrayList collection) {

        // Unchecked view of a raw list. Every element must be an AJobResponse, or the loop below
        // throws ClassCastException.
        ArrayList<AJobResponse> jobCollection = collection;

        // Clear the current job collections.
        rawJobRemoveAllOperation();

        // Add the entire job collection.
        for (final AJobResponse job : jobCollection) {
            rawJobAddOperation(job);
        }
    }

    /**
     * Add a new job to the current job collection.
     * 
     * @param job
     *            The new job information that needs to be added.
     */
    private void rawJobAddOperation(final AJobResponse job) {
        // The job is visible in memory at once, while its cache insert runs later on the executor.
        // The insert is skipped entirely when the job has no model data.
        jobs.add(job);

        if (job.haveModelData()) {
            final DBContextManager dbContext = DBContextManager.getContext();

            dbContext.executeWithExecutor(new Runnable() {

                @Override
                public void run() {
                    JobsCacheTable table = new JobsCacheTable();

                    dbContext.insert(table.getTableName(), table.getContentValues(job));

                    job.clearModelData();
                }
            });

        }
    }

    /**
     * Update the target job from the collection.
     * 
     * @param newJob
     *            The updated job information that needs to be modified.
     * @param index
     *            The index of the old and target job information.
     */
    private void rawJobUpdateOperation(final AJobResponse newJob, int index) {
        // The processing state of the job being replaced survives; any processing value on the
        // incoming object is discarded.
        AJobResponse oldJob = jobs.get(index);

        // Set the processing value from the old job to the new job value.
        newJob.processing = oldJob.processing;

        jobs.set(index, newJob);

        final DBContextManager dbContext = DBContextManager.getContext();

        // Without model data only memory changes, and the cache row keeps the previous job's
        // content.
        if (newJob.haveModelData()) {

            dbContext.executeWithExecutor(new Runnable() {

                @Override
                public void run() {
                    JobsCacheTable table = new JobsCacheTable();

                    dbContext.update(table.getTableName(), table.getContentValues(newJob), table.getWhereClause(newJob));

                    newJob.clearModelData();
                }
            });
        }
    }

    /**
     * Remove the target job from the collection.
     * 
     * @param index
     *            The location of the job removal.
     * @return the removed job information from the jobs collection.
     */
    private AJobResponse rawJobRemoveOperation(final int index) {
        // The index must be in range. The cache row and the job's pending actions are deleted
        // later on the executor. The user id is read when that task runs, not now.
        final AJobResponse job = jobs.remove(index);

        final DBContextManager dbContext = DBContextManager.getContext();

        dbContext.executeWithExecutor(new Runnable() {

            @Override
            public void run() {
                JobsCacheTable table = new JobsCacheTable();

                dbContext.remove(table.getTableName(), table.getWhereClause(job));

                // Drop the pending actions of the removed job as well.
                PendingActionsTable table2 = new PendingActionsTable();

                dbContext.remove(table2.getTableName(),
                        table2.getWhereClause(job.id, StaticContext.getUserId()));

            }
        });

        return job;
    }

    /**
     * Remove all the jobs from the collection. This method will effectively clear the collection of
     * jobs.
     */
    private void rawJobRemoveAllOperation() {
        // Unlike the other raw operations, the cache table is cleared synchronously and not
        // through the executor.
        jobs.clear();

        final DBContextManager dbContext = DBContextManager.getContext();
        final JobsCacheTable table = new JobsCacheTable();
        dbContext.clear(table.getTableName());
    }

}
