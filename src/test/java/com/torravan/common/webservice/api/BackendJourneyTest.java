/*
 * Drives the backend through the app's own service classes and listeners. In the first journey, a
 * courier takes, picks up and completes a job, and the test then checks the activity log, the
 * completed list and a delta sync. In the second, a task courier goes from buckets to bundles to
 * tasks, confirms one task, and the test then checks the resyncs and a repeated confirm.
 * Callback-style requests are turned into blocking calls by completing a future from whichever
 * listener method fires. The order matters: logIn must put the token in the keychain and the user
 * into StaticContext before the other services are called.
 */
package com.torravan.common.webservice.api;

import com.torravan.common.context.StaticContext;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.acvititylog.ActivityLog;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskConfirmAction;
import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bucket.BucketCollection;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.ASyncBundlesResponse;
import com.torravan.common.model.tasksys.tasks.ASyncTasksResponse;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.webservice.api.tasksys.BucketServices;
import com.torravan.common.webservice.api.tasksys.BundleServices;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.host.Host;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Journeys across the stand-in server's endpoints, driven through the app's own service classes:
 * a jobs-mode courier from login to a completed job, and a task-system courier from buckets to a
 * task marked done.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJourneyTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void courierTakesPicksUpAndCompletesAJob() throws Exception {
        AUserDetail courier = logIn("alex@example.com", "courier1");
        assertEquals("u-1", courier.userId);
        assertEquals("net-1", courier.homeNetwork.networkId);
        assertTrue(courier.checkedOut);

        JobServices js = new JobServices(false);
        // An empty known list asks for a full sync, so every job the courier may see comes back
        // through onUpdateRequest.
        Sync first = sync(new ArrayList<AJobResponse>());
        // Queue and Dispatch jobs of the home network plus the courier's own; not Chen's job, nothing finished.
        assertEquals(new HashSet<>(Arrays.asList("job-1", "job-2", "job-3", "job-4", "job-5")), first.updated.keySet());

        AJobResponse taken = (AJobResponse) answer(a -> js.doActionTakeJob(host.app, "job-1", "Jobs", a));
        assertEquals("Assigned", taken.state);
        assertEquals("u-1", taken.driver.userId);

        AJobResponse picked = (AJobResponse) answer(a -> js.doActionPickupJob(host.app, js.getPickupActionRequest("job-1", "Jobs"), a));
        assertEquals("InProcess", picked.state);

        // A second pickup of a job that is already InProcess comes back as an error object with
        // code 409001, not as a job.
        Object again = answer(a -> js.doActionPickupJob(host.app, js.getPickupActionRequest("job-1", "Jobs"), a));
        assertTrue(String.valueOf(again), again instanceof JResponseError);
        assertEquals(409001, ((JResponseError) again).getCode());

        File signature = new File(host.app.getCacheDir(), "signature.png");
        // A short byte array written as the signature file; the test only needs the same bytes to
        // come back from the server.
        byte[] drawn = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, (byte) 0xff};
        Files.write(signature.toPath(), drawn);
        AJobResponse completed = (AJobResponse) answer(a -> js.doActionCompleteJob(host.app, "job-1", "Ravi Kumar", signature, a));
        assertEquals("Completed", completed.state);

        // The signature file reached the server whole: the completion log links the stored upload.
        JQueryResults logs = (JQueryResults) answer(a -> js.getActivityLogs(host.app, "job-1", a));
        // The last log entry is the one written by the completion.
        ActivityLog last = (ActivityLog) logs.getActivityLogCollection().get(logs.getActivityLogCollection().size() - 1);
        // Keeps the text after "signature=" up to the first following ']' or ','. For example,
        // "done [signature=abc, x]" gives "abc". If the pattern does not match, replaceFirst
        // returns the whole message and opening it as a URL fails.
        String url = last.message.replaceFirst(".*signature=(\\S+?)[\\],].*", "$1");
        try (InputStream in = new URL(url).openStream()) {
            // The message is the failure text, so a mismatch shows which link was read.
            assertArrayEquals(last.message, drawn, readAll(in));
        }

        JQueryResults page = (JQueryResults) answer(a -> js.getAllCourierCompletedJobs(host.app, 1, a));
        assertEquals("job-1", ((AJobResponse) page.getCollection().get(0)).id);

        // A sync with what the courier holds returns only the change: the completed job leaves the list.
        Sync delta = sync(new ArrayList<>(first.updated.values()));
        assertTrue(delta.updated.toString(), delta.updated.isEmpty());
        assertEquals(Arrays.asList("job-1"), delta.deleted);
    }

    @Test
    public void taskCourierSyncsBundlesAndTasksAndConfirmsATask() throws Exception {
        AUserDetail courier = logIn("bea@example.com", "courier2");
        assertEquals("net-2", courier.homeNetwork.networkId);

        // The lambda returns true itself, so the "request not sent" check in answer cannot fail
        // for these calls; only the listener result is checked.
        BucketCollection buckets = (BucketCollection) answer(a -> {
            new BucketServices().getBuckets(host.app, courier, a);
            return true;
        });
        ABucket todo = null;
        for (ABucket b : buckets.buckets)
            if (b.bucketType == ABucket.TODO)
                todo = b;
        assertEquals("bk-todo", todo.id);

        ABucket bucket = todo;
        bucket.setSyncedBundles((ASyncBundlesResponse) answer(a -> {
            new BundleServices().syncBundles(host.app, bucket, courier, a);
            return true;
        }));
        ABundle found = null;
        for (ABundle b : bucket.getBundles())
            if (b.bundleId.equals("bn-2"))
                found = b;
        // found is not checked for null; if bn-2 were missing, the later use of bundle would
        // throw.
        assertEquals(2, bucket.getBundles().size()); // bn-2 and bn-3 of the seed's To do bucket
        ABundle bundle = found;

        TaskServices ts = new TaskServices();
        // The synced tasks are stored on the bundle, so the resync below sends what the bundle now
        // holds.
        bundle.setSyncedTasks((ASyncTasksResponse) answer(a -> {
            ts.syncTasksForBundle(host.app, bundle, courier, a);
            return true;
        }));
        assertEquals(3, bundle.getTasks().size());
        ATSTask task = bundle.getTasks("t-2").get(0);
        assertEquals(ATSTask.AVAILABLE, task.status);
        ATaskConfirmAction confirm = null;
        for (ATaskAction action : task.actions)
            if (action instanceof ATaskConfirmAction)
                confirm = (ATaskConfirmAction) action;

        JSONArray ids = new JSONArray().put("t-2");
        ATaskConfirmAction delivered = confirm;
        // The confirm action comes from the task's own action list; if none were of the confirm
        // type, delivered would be null.
        ATaskActionResponse done = (ATaskActionResponse) answer(a -> {
            ts.executeConfirmAction(host.app, delivered, ATaskAction.FOR_TASKS, ids, a);
            return true;
        });
        assertTrue(done.failedTasks.isEmpty());
        assertEquals("t-2", done.changedTasks.get(0).id);
        assertEquals(ATSTask.PASSED, done.changedTasks.get(0).status);

        // Syncing again with the tasks held sends back only the one done, and it stays done.
        ASyncTasksResponse resync = (ASyncTasksResponse) answer(a -> {
            ts.syncTasksForBundle(host.app, bundle, courier, a);
            return true;
        });
        assertTrue(resync.createdTasks.isEmpty());
        assertEquals(1, resync.updatedTasks.size());
        assertEquals(ATSTask.PASSED, resync.updatedTasks.get(0).status);
        // Applying the resync to the bundle must leave t-2 PASSED; the next line checks that the
        // update was merged rather than lost.
        bundle.setSyncedTasks(resync);
        assertEquals(ATSTask.PASSED, bundle.getTasks("t-2").get(0).status);

        ASyncBundlesResponse bundles = (ASyncBundlesResponse) answer(a -> {
            new BundleServices().syncBundles(host.app, bucket, courier, a);
            return true;
        });
        assertEquals("bn-2", bundles.changedBundles.get(0).bundleId);
        assertTrue(bundles.createdBundles.isEmpty());

        // A task already done cannot be confirmed twice.
        ATaskActionResponse twice = (ATaskActionResponse) answer(a -> {
            ts.executeConfirmAction(host.app, delivered, ATaskAction.FOR_TASKS, ids, a);
            return true;
        });
        // A repeated confirm is not reported through onFailure; it comes back as a normal response
        // that lists t-2 among failedTasks and changes nothing.
        assertEquals(Arrays.asList("t-2"), twice.failedTasks);
        assertTrue(twice.changedTasks.isEmpty());
    }

    // ---- the app's login steps: token into the keychain, then the courier into StaticContext ----

    private AUserDetail logIn(String email, String password) throws Exception {
        // The token is stored in the keychain before the user-details call, because the services
        // read it from there.
        Object token = answer(a -> new AccountServices(host.app).doBasicLoginWithEmail(email, password, a));
        KeychainManager.storeAccessToken(host.app, (AccessToken) token);
        // Clears any earlier user before the details are loaded and set as the logged-in user.
        StaticContext.reset();
        AUserDetail user = (AUserDetail) answer(a -> new UserServices(false).getLoggedInUserDetails(host.app, a));
        StaticContext.setLoggedInUserDetail(user, null);
        return user;
    }

    /**
     * Fails if the sync is not sent, waits up to 20 seconds for its end, and rethrows any
     * exception the sync ended with. Otherwise it returns the collected updates and deletions.
     */
    private Sync sync(ArrayList<AJobResponse> known) throws Exception {
        Sync s = new Sync();
        assertTrue(new JobServices(false).syncCourierJobs(host.app, known, s));
        Object end = s.done.get(20, TimeUnit.SECONDS);
        if (end instanceof Exception)
            throw (Exception) end;
        return s;
    }

    interface Request {
        boolean send(Answer answer) throws Exception;
    }

    /** What the request's listener heard: its result, or the exception it failed with. */
    private static Object answer(Request request) throws Exception {
        Answer a = new Answer();
        assertTrue("request not sent", request.send(a));
        return a.result.get(20, TimeUnit.SECONDS);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // InputStream.read returns -1 at the end of the stream, which ends the loop; each chunk is
        // copied with its actual length n.
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * One class implements every listener interface these services use, so any request can report
     * to it. The future keeps the first completion, because later calls to complete are ignored.
     */
    static class Answer implements AccountServices.AccountServiceListeners, UserServices.UserServiceListeners, JobServices.JobServiceListeners,
            BucketServices.BucketServicesListener, BundleServices.syncedBundleServicesListener, TaskServices.TaskServicesListener,
            TaskServices.TaskServiceActionListener {
        final CompletableFuture<Object> result = new CompletableFuture<>();

        public void onSuccess(AccessToken token) { result.complete(token); }
        public void onSuccess(JsonObj model) { result.complete(model); }
        public void onSuccess() { result.complete(Boolean.TRUE); }
        public void onSuccess(JQueryResults results) { result.complete(results); }
        public void onSuccess(AJobResponse job) { result.complete(job); }
        public void onSuccess(BucketCollection buckets) { result.complete(buckets); }
        public void onSuccess(ASyncBundlesResponse response) { result.complete(response); }
        public void onSuccess(ASyncTasksResponse response) { result.complete(response); }
        public void onSuccess(ATaskActionResponse response) { result.complete(response); }
        public void onFailure(Exception e) { result.complete(e); }
        public void onForceLogout(Exception e) { result.complete(e); }
    }

    static class Sync implements JobServices.JobServiceISListeners {
        /**
         * Keyed by job id, so a job sent in more than one update batch keeps only its latest
         * version; a TreeMap keeps the keys sorted.
         */
        final Map<String, AJobResponse> updated = new TreeMap<>();
        final List<String> deleted = new ArrayList<>();
        final CompletableFuture<Object> done = new CompletableFuture<>();

        public void onProgressUpdate(int completed, int total, String message) {}
        public void onUpdateRequest(ArrayList<AJobResponse> jobs) { for (AJobResponse j : jobs) updated.put(j.id, j); }
        /**
         * Ids from every delete batch are appended in order, so the assertion sees all the
         * deletions.
         */
        public void onDeleteRequest(ArrayList<String> ids) { deleted.addAll(ids); }
        public void onSuccess() { done.complete(Boolean.TRUE); }
        public void onFailure(Exception e) { done.complete(e); }
        public void onForceLogout(Exception e) { done.complete(e); }
    }
}
