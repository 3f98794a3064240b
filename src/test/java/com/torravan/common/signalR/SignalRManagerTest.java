/*
 * Checks that changes made on the test backend reach the hub listeners after SignalRManager
 * connects. Each test logs in first, then calls connectWithHub with a query string and the hub
 * classes, and then registers the listener on the hubs it looks up by name. A single Heard object
 * acts as both the connection listener and every hub listener. It records each event as a string
 * in a queue, so the tests assert both what arrived and in what order. An unknown token and an
 * explicit stop are both expected to show up as a disconnected event.
 */
package com.torravan.common.signalR;

import com.google.gson.JsonPrimitive;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskConfirmAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.webservice.api.AccountServices;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.common.webservice.url.TaskSystemUrl;
import com.torravan.courier.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.ConnectionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Realtime feed: events the stand-in server publishes when jobs, bundles and tasks change reach the
 * hub receivers that SignalRManager builds, over the connection the home screens open.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalRManagerTest {

    private Host host;
    /**
     * Shared by all the callbacks within one test, so one queue holds both hub events and
     * connection changes in the order they arrived.
     */
    private final Heard heard = new Heard();

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void jobChangesReachTheCouriersLightweightReceiver() throws Exception {
        // The returned raw token goes into the ACCESS-TOKEN query parameter; logIn has also stored
        // it in the keychain for the REST services.
        String token = logIn("alex@example.com", "courier1");
        // As HomeActivity.setupSignalR connects and registers.
        SignalRManager.getInstance().connectWithHub(host.app, DeliverySystemUrl.getInstance(), "ACCESS-TOKEN=" + token, heard, LightWeightReceiverHub.class);
        // The hub is looked up by the name passed to getHub; the listener is registered only after
        // connectWithHub, because the hub is looked up on the manager that call set up.
        SignalRManager.getInstance().getHub("lightweightReceiver").registerForHubListener(heard);
        // Waiting for connected first keeps the next assertions from racing the connection.
        assertEquals("connected", heard.next());

        host.backend.putJob(new JSONObject().put("id", "job-20").put("quickReference", "Q-1020").put("state", "Queue"));
        // The event string is the callback name, a space and the argument as a string, so this is
        // listJob with the id job-20.
        assertEquals("listJob job-20", heard.next());
        // A queue job of another network is not this courier's business.
        host.backend.putJob(new JSONObject().put("id", "job-21").put("quickReference", "Q-1021").put("state", "Queue").put("jobNetwork", "net-9"));

        // Taking the job through the REST service is what triggers the updateJob push below;
        // jobAnswer waits up to 20 seconds for the result.
        Object taken = jobAnswer(a -> new JobServices(false).doActionTakeJob(host.app, "job-20", "Jobs", a));
        assertEquals("Assigned", ((AJobResponse) taken).state);
        // This also shows that job-21 raised no listJob event: had it done so, that event would
        // sit in the queue ahead of this one and the assertion would fail.
        assertEquals("updateJob job-20", heard.next());

        host.backend.removeJob("job-20");
        assertEquals("removeJob job-20", heard.next());

        // Stopped (as on leaving the home screen): the feed ends and nothing more arrives.
        SignalRManager.getInstance().stop();
        // Stopping fires the disconnected callback as well as changing the connection state
        // checked next.
        assertEquals("disconnected", heard.next());
        assertEquals(ConnectionState.Disconnected, SignalRManager.getInstance().getConnectionState());
        host.backend.putJob(new JSONObject().put("id", "job-22").put("quickReference", "Q-1022").put("state", "Queue"));
        // A poll that returns null shows that no event arrived within 1.5 seconds of a new queue
        // job being added after the stop.
        assertNull(heard.events.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void taskChangesReachTheBundleAndTaskHubs() throws Exception {
        logIn("bea@example.com", "courier2");
        // As TSHomeActivity.setupSignalR connects and registers.
        SignalRManager.getInstance().connectWithHub(host.app, TaskSystemUrl.getInstance(), "userId=u-2&networkId=net-2", heard, TSBundleHub.class, TSTaskHub.class);
        // One Heard is registered on both hubs, so bundle and task events land in the same queue
        // and their relative order is checked.
        SignalRManager.getInstance().getHub("taskBundleHub").registerForHubListener(heard);
        SignalRManager.getInstance().getHub("taskHub").registerForHubListener(heard);
        assertEquals("connected", heard.next());

        ATaskAction deliver = ATaskAction.createAction(new JSONObject().put("id", "deliver").put("type", ATaskAction.CONFIRM_ACTION).put("title", "Delivered"));
        CompletableFuture<Object> done = new CompletableFuture<>();
        // The confirm action on t-2 is what produces both the bundle and the task push; any
        // callback completes the future, so a failure shows up as the assertion message.
        new TaskServices().executeConfirmAction(host.app, (ATaskConfirmAction) deliver, ATaskAction.FOR_TASKS, new JSONArray().put("t-2"), new TaskServices.TaskServiceActionListener() {
            public void onSuccess(ATaskActionResponse response) { done.complete(response); }
            public void onForceLogout(Exception e) { done.complete(e); }
            public void onFailure(Exception e) { done.complete(e); }
        });
        // String.valueOf of the result becomes the failure message, so an exception that came back
        // is printed rather than just failing the instanceof check.
        assertTrue(String.valueOf(done.get(20, TimeUnit.SECONDS)), done.get() instanceof ATaskActionResponse);

        // The payloads are read as TSHomeActivity reads them.
        String bundle = heard.next();
        assertTrue(bundle, bundle.startsWith("updateTaskBundle "));
        // 17 is the length of "updateTaskBundle " (16 letters plus the space), so the substring is
        // the bundle's JSON payload.
        assertEquals("bn-2", new ABundle(new JSONObject(bundle.substring(17))).bundleId);
        String task = heard.next();
        assertTrue(task, task.startsWith("updateTask "));
        // 11 is the length of "updateTask " (10 letters plus the space); what is left is the task
        // JSON, which is parsed into an ATSTask.
        ATSTask changed = new ATSTask(new JSONObject(task.substring(11)));
        assertEquals("t-2", changed.id);
        assertEquals(ATSTask.PASSED, changed.status);

        // Removals push only an id, so the event carries the plain id rather than JSON.
        host.backend.removeTask("t-4");
        assertEquals("removeTask t-4", heard.next());
        host.backend.removeBundle("bn-1");
        assertEquals("removeTaskBundle bn-1", heard.next());
    }

    /** The receiver hub, asked for beside the lightweight one, is built and the connection opens. */
    @Test
    public void theReceiverHubIsBuiltWithTheOthers() throws Exception {
        String token = logIn("alex@example.com", "courier1");
        SignalRManager.getInstance().connectWithHub(host.app, DeliverySystemUrl.getInstance(), "ACCESS-TOKEN=" + token, heard, LightWeightReceiverHub.class, ReceiverHub.class);
        // getHub with ReceiverHub.HUB_NAME returns a ReceiverHub, which shows the hub was built
        // from the class passed to connectWithHub.
        assertTrue(SignalRManager.getInstance().getHub(ReceiverHub.HUB_NAME) instanceof ReceiverHub);
        assertEquals("connected", heard.next());
    }

    @Test
    public void anUnknownTokenIsRefusedAndReportedAsDisconnected() throws Exception {
        // No login happens first, so the token value is one the backend does not know.
        SignalRManager.getInstance().connectWithHub(host.app, DeliverySystemUrl.getInstance(), "ACCESS-TOKEN=nobody", heard, LightWeightReceiverHub.class);
        SignalRManager.getInstance().getHub("lightweightReceiver").registerForHubListener(heard);
        assertEquals("disconnected", heard.next());
        // It stays set up to retry later, unlike a stopped manager.
        assertTrue(SignalRManager.getInstance().isConnectionExist());
    }

    /** The app's login: the token goes to the keychain, where the services read it. */
    private String logIn(String email, String password) throws Exception {
        // Every callback completes the same future. If the login fails, the future holds an
        // exception, and the AccessToken cast below throws.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        new AccountServices(host.app).doBasicLoginWithEmail(email, password, new AccountServices.AccountServiceListeners() {
            public void onSuccess(AccessToken accessToken) { answer.complete(accessToken); }
            public void onForceLogout(Exception e) { answer.complete(e); }
            public void onFailure(Exception e) { answer.complete(e); }
        });
        AccessToken token = (AccessToken) answer.get(20, TimeUnit.SECONDS);
        // The services read the token from the keychain, so it must be stored before any later
        // request or hub connection.
        KeychainManager.storeAccessToken(host.app, token);
        return token.getToken();
    }

    /**
     * Lets a test pass in a lambda that sends one JobServices request to a listener and returns
     * whether it was sent.
     */
    interface JobRequest {
        boolean send(JobServices.JobServiceListeners listener);
    }

    /**
     * Returns whatever the first callback delivered: TRUE, a JQueryResults, a job, or the
     * exception from onFailure or onForceLogout. It fails at once if send returns false, and times
     * out after 20 seconds.
     */
    private static Object jobAnswer(JobRequest request) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        assertTrue(request.send(new JobServices.JobServiceListeners() {
            public void onSuccess() { answer.complete(Boolean.TRUE); }
            public void onSuccess(JQueryResults results) { answer.complete(results); }
            public void onSuccess(AJobResponse job) { answer.complete(job); }
            public void onFailure(Exception e) { answer.complete(e); }
            public void onForceLogout(Exception e) { answer.complete(e); }
        }));
        return answer.get(20, TimeUnit.SECONDS);
    }

    /** Hub events ("event arg") and connection changes, in the order they arrived. */
    static class Heard implements HubListeners.LightWeightReceiverHubListeners, HubListeners.BundleHubListeners, HubListeners.TaskHubListeners,
            SignalRManager.SignalRManagerListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        /**
         * Waits up to 20 seconds for the next event and turns a timeout into a test failure with a
         * readable message instead of a null.
         */
        String next() throws InterruptedException {
            String e = events.poll(20, TimeUnit.SECONDS);
            if (e == null)
                throw new AssertionError("no event arrived");
            return e;
        }

        /**
         * Formats an event as the callback name, a space and arg.getAsString(), which is the form
         * every assertion compares against.
         */
        private void add(String event, JsonPrimitive arg) { events.add(event + " " + arg.getAsString()); }

        public void listJob(JsonPrimitive jobId) { add("listJob", jobId); }
        public void removeJob(JsonPrimitive jobId) { add("removeJob", jobId); }
        public void updateJob(JsonPrimitive jobId) { add("updateJob", jobId); }
        public void ping(JsonPrimitive ticks) { add("ping", ticks); }
        public void newTaskBundle(JsonPrimitive bundle) { add("newTaskBundle", bundle); }
        public void updateTaskBundle(JsonPrimitive bundle) { add("updateTaskBundle", bundle); }
        public void removeTaskBundle(JsonPrimitive bundleId) { add("removeTaskBundle", bundleId); }
        public void newTask(JsonPrimitive task) { add("newTask", task); }
        public void updateTask(JsonPrimitive task) { add("updateTask", task); }
        public void removeTask(JsonPrimitive taskId) { add("removeTask", taskId); }
        public void connected() { events.add("connected"); }
        public void disconnected() { events.add("disconnected"); }
        /**
         * Records nothing, so the first connection event a test can see is connected, disconnected
         * or reconnecting.
         */
        public void connecting() {}
        public void reconnecting() { events.add("reconnecting"); }
    }
}
