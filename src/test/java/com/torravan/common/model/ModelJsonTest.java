/*
 * Builds model objects from the backend seed file and checks both what they read and what they
 * write. setUp loads stubs/backend/seed.json, replaces each now placeholder with a fixed instant
 * shifted by its offset, and parses the result. The helpers job and task merge a seed entry over
 * its defaults as the services serve it, and find looks entries up by a key. The tests push jobs,
 * bundles and error bodies through the JQueryIResults stream reader, and build AUserDetail for
 * each seed user. They also round-trip an action and a user through JSON and the keychain, and
 * compare the request bodies the models produce.
 */
package com.torravan.common.model;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.model.job.AJobRedeliveryRequest;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.ASyncRequest;
import com.torravan.common.model.job.ASyncRequestJob;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.request.AJobRequest;
import com.torravan.common.model.servicematrix.AServiceQueryInput;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskConfirmAction;
import com.torravan.common.model.tasksys.actions.ATaskInputTextAction;
import com.torravan.common.model.tasksys.actions.ATaskPhotoAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.tasks.ASyncTasksResponse;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.webservice.api.tasksys.TaskServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The models read the JSON of the stand-in server's seed (stubs/backend/seed.json) as the services
 * hand it to them, fill what the screens read, and give back the bodies the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    /** "${now}" of the seed; the server puts the current time there. */
    private static final Instant NOW = Instant.parse("2030-03-04T05:06:07Z");

    private Context context;
    /**
     * Parsed anew in each setUp, so no test sees another's edits.
     */
    private JSONObject seed;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A relative path, resolved against the working directory, so the tests must run from the
        // project directory.
        String text = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        // Matches ${now} alone or with a signed count and one of the units m, h or d; group 1 is
        // the count and group 2 the unit, both null for a bare ${now}.
        Matcher m = Pattern.compile("\\$\\{now(?:([+-]\\d+)([mhd]))?\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // A bare placeholder has no count, so it becomes NOW itself.
            long n = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            // h means hours, d days, and anything else, including a missing unit, minutes; so
            // ${now-2h} becomes NOW minus two hours and ${now+30m} NOW plus thirty minutes.
            ChronoUnit unit = "h".equals(m.group(2)) ? ChronoUnit.HOURS : "d".equals(m.group(2)) ? ChronoUnit.DAYS : ChronoUnit.MINUTES;
            // Instant.toString gives ISO-8601 text in UTC, which holds no $ or backslash, so
            // appendReplacement inserts it as it is.
            m.appendReplacement(sb, NOW.plus(n, unit).toString());
        }
        // Copies the rest of the text after the last match.
        m.appendTail(sb);
        seed = new JSONObject(sb.toString());
    }

    /** A job as GET jobs/{id} serves it: seed job over the job defaults, with its state's actions. */
    private JSONObject job(String id) throws Exception {
        // Copied through its text, so the merge below leaves the seed entry unchanged.
        JSONObject job = new JSONObject(find("jobs", "id", id).toString());
        JSONObject defaults = seed.getJSONObject("jobDefaults");
        for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
            String key = it.next();
            // Only keys the job lacks take the default; a value the job sets itself wins.
            if (!job.has(key)) job.put(key, defaults.get(key));
        }
        // A job may carry its own stateActions table, which is taken out of the served body;
        // otherwise the seed's shared table is used, looked up by the job's state.
        JSONObject byState = job.has("stateActions") ? (JSONObject) job.remove("stateActions") : seed.getJSONObject("stateActions");
        // A fixed timestamp, so the sync body in jobGivesBackTheBodiesTheAppSends can be compared
        // as exact text; the state's action array becomes actions.keyAction.
        job.put("timestamp", 1700000000123L).put("actions", new JSONObject().put("keyAction", byState.getJSONArray(job.getString("state"))));
        // Returned as a fresh copy, because the action array put in above is the one held by the
        // seed.
        return new JSONObject(job.toString());
    }

    private JSONObject task(String id) throws Exception {
        // Same defaults merge as job, without actions or a timestamp.
        JSONObject task = new JSONObject(find("tasks", "id", id).toString());
        JSONObject defaults = seed.getJSONObject("taskDefaults");
        for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!task.has(key)) task.put(key, defaults.get(key));
        }
        return task;
    }

    /**
     * Returns the first entry of the named seed array whose key matches value as text, and fails
     * the test with an AssertionError naming the value when none does.
     */
    private JSONObject find(String list, String key, String value) throws Exception {
        JSONArray a = seed.getJSONArray(list);
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        throw new AssertionError(value + " not in seed " + list);
    }

    private static ByteArrayInputStream stream(Object json) {
        // UTF-8 bytes of the JSON text, the form the stream reader consumes.
        return new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** jobs/sync, streamed as JobServices.syncCourierJobs reads it; the list fields of a job. */
    @Test
    public void jobsFromSyncStreamFillTheListAndDetailFields() throws Exception {
        // Text the stream rebuilds token by token: quotes, a backslash, a slash, accents, a tab and an emoji.
        String comment = "Ring \"twice\" at C:\\door 1/2,\tcaf\u00e9 \ud83d\ude00";
        JSONObject job4 = job("job-4");
        // Put into the first destination's comments, it must come back unchanged as
        // lastDropOff.comments.
        job4.getJSONArray("destinations").getJSONObject(0).put("comments", comment);
        // A sync response with two updated jobs and one deleted id.
        JSONObject response = new JSONObject().put("updateCount", 2).put("deleteCount", 1)
                .put("update", new JSONArray().put(job4).put(job("job-2"))).put("delete", new JSONArray().put("job-8"));
        List<AJobResponse> updated = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        // Holds the current and total counts of the last progress callback.
        int[] progress = new int[2];
        // The constructor reads the stream and calls the listener before it returns, so the lists
        // are filled when the assertions run.
        new JQueryIResults(new JQueryIResults.JQueryIResultsListener() {
            @Override public void onUpdateRequested(ArrayList<? extends JsonObj> collection) {
                for (JsonObj o : collection) updated.add((AJobResponse) o);
            }
            @Override public void onDeleteRequested(ArrayList<String> ids) {
                deleted.addAll(ids);
            }
            @Override public void onProgressUpdated(int curr, int total, String label) {
                progress[0] = curr;
                progress[1] = total;
            }
        }, stream(response));

        assertEquals(2, updated.size());
        assertEquals("[job-8]", deleted.toString());
        // Progress counts updated and deleted items alike: 2 + 1 = 3.
        assertEquals(3, progress[0]);
        assertEquals(3, progress[1]);

        AJobResponse job = updated.get(0);
        assertEquals("job-4", job.id);
        assertEquals("Q-1004", job.quickReference);
        assertEquals(AJobResponse.INPROCESS, job.state);
        // The fixed timestamp added by the job helper.
        assertEquals(1700000000123L, job.timestamp);
        assertEquals("Same Day", job.serviceName);
        assertEquals("Alex Lim", job.driver.getCompleteName());
        assertEquals("Tan Florist", job.pickup.getCompanyName());
        assertEquals("10 Bras Basah Rd", job.pickup.getPlace().address);
        assertEquals("Ravi Kumar", job.lastDropOff.dropOff.getContactName());
        assertEquals("5 Tampines Ave", job.lastDropOff.dropOff.getPlace().address);
        assertEquals(comment, job.lastDropOff.comments);
        assertEquals(1, job.totalParcels);
        assertEquals("Small Box ", job.templateName);
        assertEquals("1.5 Kg", job.totalWeight);
        // Times are checked as offsets from NOW, matching what setUp put in place of the seed's
        // placeholders.
        assertEquals(NOW.plus(1, ChronoUnit.HOURS).toEpochMilli(), job.pickupCalculatedSchedule.from.getTime());
        assertEquals(NOW.minus(2, ChronoUnit.HOURS).toEpochMilli(), job.updatedAt.getTimeInMillis());
        assertFalse(job.amountCOD.isEmpty());
        assertTrue(job.dispatcherPrice.isEmpty());
        assertEquals("$10.00", job.courierPrice.totalPrice.priceWithDenotation());
        assertEquals("$25.00", job.amountCOD.priceWithDenotation());
        assertFalse(job.haveMessages());
        assertEquals("Express", updated.get(1).serviceName);
        assertEquals("TRK-0002", updated.get(1).trackingId);

        // The job's actions in Order, with the complete action's tasks.
        List<String> keys = new ArrayList<>();
        for (AJobAction a : job.actions.keyAction) keys.add(a.actionString);
        // The actions keep the order of the state's array in the seed.
        assertEquals("[COMPLETE, REDELIVERY, TAKEOVER]", keys.toString());
        AJobAction complete = job.actions.keyAction.get(0);
        assertTrue(complete.isOffline);
        assertEquals(3, complete.taskList.size());
        assertEquals(ATask.ATaskTypes.COLLECT_CASH, complete.taskList.get(0).taskType);
        assertTrue(complete.taskList.get(0).isMendatory);
    }

    /** A job served with no destinations still parses, with an empty last drop-off and no parcels. */
    @Test
    public void jobWithoutDestinationsParses() throws Exception {
        // The destinations are replaced by an empty array before parsing.
        AJobResponse job = new AJobResponse(job("job-4").put("destinations", new JSONArray()));

        assertTrue(job.lastDropOff.isEmpty());
        assertEquals(0, job.totalParcels);
    }

    /** A new job's service query, asked before a parcel is added, still carries the booking time and the spots. */
    @Test
    public void serviceQueryOfAJobWithoutParcels() {
        AJobRequest request = new AJobRequest();
        // Only the pickup time is set; the query must still take its drop-off spot from the
        // request's first destination.
        request.pickupTime = new Date();
        AServiceQueryInput query = request.prepareQuery(new AServiceQueryInput(), null);

        assertNotNull(query.bookingDateTime);
        assertEquals(request.pickupTime, query.pickupDateTime);
        // The very same spot object, not an equal copy.
        assertSame(request.destinations.get(0).dropOffSpot, query.dropOffSpot);
    }

    /** What the app sends for a job: the sync list, a pending action (stored and read back) and a complete body. */
    @Test
    public void jobGivesBackTheBodiesTheAppSends() throws Exception {
        AJobResponse job = new AJobResponse(job("job-4"));
        ArrayList<ASyncRequestJob> known = new ArrayList<>();
        known.add(new ASyncRequestJob(job.id, job.timestamp));
        // Compared as exact text, so both the key order and the fixed timestamp matter.
        assertEquals("{\"jobs\":[{\"jobId\":\"job-4\",\"timestamp\":1700000000123}]}", new ASyncRequest(known).toJson().toString());

        AJobAction complete = job.actions.keyAction.get(0);
        // The action is written to JSON, copied and rebuilt as a stored action is; its key,
        // display name, offline flag and priority colour must survive.
        AJobAction stored = AJobAction.createActionWithData(new JSONObject(complete.toJson().toString()));
        assertEquals("COMPLETE", stored.actionString);
        assertEquals("Complete", stored.displayName);
        assertTrue(stored.isOffline);
        assertEquals(complete.getPriorityColor(), stored.getPriorityColor());

        JSONObject redelivery = new AJobRedeliveryRequest("NOT_HOME", "Nobody home", job.id).toJson();
        assertEquals("job-4", redelivery.getString("jobId"));
        assertEquals("NOT_HOME", redelivery.getString("key"));
        assertEquals("Nobody home", redelivery.getString("comments"));

        // Besides jobId and screenName, the body holds boolean flags for the action's tasks, such
        // as COLLECT_CASH.
        JSONObject body = new com.torravan.common.webservice.api.JobServices().getCompleteActionNewRequest(job.id, "CompleteTasks", complete);
        assertEquals("job-4", body.getString("jobId"));
        assertEquals("CompleteTasks", body.getString("screenName"));
        assertTrue(body.getBoolean("COLLECT_CASH"));
        assertFalse(body.getBoolean("COLLECT_SIGNATURE_COMPLETED"));
        assertTrue(body.has("COLLECT_PHOTO_ID_COMPLETED"));
    }

    /** users/me for every seed courier; the fields the home, profile and verification screens read. */
    @Test
    public void userDetailFillsWhatTheScreensReadAndSendsItsTaskIdentity() throws Exception {
        JSONArray users = seed.getJSONArray("users");
        // Every seed user must parse into a non-empty detail with tabs; the name in the failure
        // message shows which user failed.
        for (int i = 0; i < users.length(); i++) {
            AUserDetail user = new AUserDetail(context, users.getJSONObject(i));
            assertFalse(user.getCompleteName(), user.isEmpty());
            assertFalse(user.userTabs.isEmpty());
        }

        AUserDetail alex = new AUserDetail(context, find("users", "email", "alex@example.com"));
        assertEquals("u-1", alex.userId);
        assertEquals("Alex Lim", alex.getCompleteName());
        assertTrue(alex.checkedOut);
        assertTrue(alex.showPublicQueue);
        assertEquals("net-1", alex.homeNetwork.networkId);
        assertFalse(alex.homeNetwork.taskSysIntegrationEnable);
        assertTrue(alex.userProfile.verified);
        assertEquals("[Driver, Dispatcher]", alex.courierAccounts.get(0).roles.toString());
        assertEquals(4, alex.userTabs.size());
        // The fourth tab's category is checked.
        assertEquals("INPROCESS", alex.userTabs.get(3).category);

        assertTrue(new AUserDetail(context, find("users", "email", "bea@example.com")).homeNetwork.taskSysIntegrationEnable);
        AUserDetail dana = new AUserDetail(context, find("users", "email", "dana@example.com"));
        assertFalse(dana.userProfile.verified);
        assertTrue(dana.userProfile.hasWarnings);

        // authenticatedUser of the task-system bodies (bundle sync, task sync, executedBy)
        JSONObject identity = alex.getTaskActionUserDetails();
        assertEquals("u-1", identity.getString("id"));
        assertEquals("Alex Lim", identity.getString("name"));
        assertEquals("+65 9000 0001", identity.getString("phoneNumber"));

        // The keychain keeps the user across starts.
        KeychainManager.storeUserDetail(context, alex);
        AUserDetail restored = KeychainManager.storedUserDetail(context);
        assertEquals("Alex Lim", restored.getCompleteName());
        assertEquals("net-1", restored.homeNetwork.networkId);
        assertEquals(4, restored.userTabs.size());
    }

    /** bundles/byids (top-level array, streamed) and tasks/sync put the tasks on their points. */
    @Test
    public void bundleWithSyncedTasksFillsPointsAndGivesBackItsSyncBodies() throws Exception {
        JSONArray served = new JSONArray().put(find("bundles", "id", "bn-1")).put(find("bundles", "id", "bn-2"));
        // The bundle response is a top-level array, read by syncStreamObjectCollection into
        // objects of the class passed in.
        @SuppressWarnings("unchecked")
        ArrayList<ABundle> bundles = new JQueryIResults().syncStreamObjectCollection(stream(served), ABundle.class);
        assertEquals(2, bundles.size());
        assertEquals("Accept", bundles.get(0).actions.get(0).title);
        ABundle bundle = bundles.get(1);
        assertEquals("bn-2", bundle.bundleId);
        assertEquals("B-2", bundle.quickReferenceId);
        assertEquals("East deliveries", bundle.bundleDescription);
        // Delta 0: the total must be exactly 45.
        assertEquals(45.0, bundle.getTotalPrice().getValue(), 0);
        assertEquals(2, bundle.points.size());
        // Each address is the street line and a postcode line joined by a newline.
        assertEquals("5 Tampines Ave #02-01\nSG 529653", bundle.getStartAddress());
        assertEquals("9 Bedok North\nSG 469661", bundle.getEndAddress());
        assertEquals(NOW.minus(1, ChronoUnit.HOURS).toEpochMilli(), bundle.timestamp.updatedAt.getTime());

        JSONObject sync = new JSONObject().put("createdTasks", new JSONArray().put(task("t-2")).put(task("t-3")).put(task("t-4")))
                .put("updatedTasks", new JSONArray()).put("deletedTasks", new JSONArray());
        // setSyncedTasks puts the created tasks on their points: t-2 and t-3 on the first point,
        // t-4 on the second.
        bundle.setSyncedTasks(new ASyncTasksResponse(new JSONObject(sync.toString())));
        assertTrue(bundle.isTasksSynced());
        APoint first = bundle.points.get(0);
        assertEquals(2, first.getTasks().size());
        assertEquals("t-2", first.getTasks().get(0).id);
        assertEquals("t-3", first.getTasks().get(1).id);
        assertEquals("t-4", bundle.points.get(1).getTasks().get(0).id);

        ATSTask collect = first.getTasks().get(1);
        assertEquals("Collect returns", collect.name);
        assertEquals(ATSTask.AVAILABLE, collect.status);
        assertEquals("Olivia Tan", collect.createdBy.name);
        assertEquals("Box", collect.items.get(0).name);
        // The class of each action follows its JSON: photo, text input, confirm, and select for
        // the second action of the deliver task.
        assertTrue(collect.actions.get(0) instanceof ATaskPhotoAction);
        assertTrue(collect.actions.get(1) instanceof ATaskInputTextAction);
        ATSTask deliver = first.getTasks().get(0);
        assertTrue(deliver.actions.get(0) instanceof ATaskConfirmAction);
        assertEquals(ATaskAction.SELECT_INPUT_ACTION, deliver.actions.get(1).type);

        // existingBundles / existingTasks of the bundle and task syncs
        String hourAgo = NOW.minus(1, ChronoUnit.HOURS).toString();
        // lastUpdate is the bundle's updatedAt as ISO text, one hour before NOW.
        assertEquals("{\"bundleId\":\"bn-2\",\"lastUpdate\":\"" + hourAgo + "\"}", bundle.getSyncRequest().toString());
        JSONArray existing = bundle.getSyncTaskRequest();
        // One entry for each of the three synced tasks, each with its own lastUpdate.
        assertEquals(3, existing.length());
        assertEquals("{\"taskId\":\"t-2\",\"lastUpdate\":\"" + hourAgo + "\"}", existing.getJSONObject(0).toString());

        // confirm body
        JSONObject confirm = new TaskServices().getConfirmActionRequest((ATaskConfirmAction) deliver.actions.get(0), ATaskAction.FOR_TASKS, new JSONArray().put("t-2"));
        // The body names what it acts on in actionFor, lists the task ids and nests the confirm
        // action under confirmationAction.
        assertEquals("1", confirm.getString("actionFor"));
        assertEquals("[\"t-2\"]", confirm.getJSONArray("ids").toString());
        assertEquals("deliver", confirm.getJSONObject("confirmationAction").getString("id"));
    }

    /** An error body, code as text (stand-in) or as a number (409001 = state changed), as ApiServiceBase reads it. */
    @Test
    public void errorBodyBecomesResponseErrorWithItsCode() throws Exception {
        // The two bodies differ in the type of code and in key order, yet must give the same
        // JResponseError.
        String[] bodies = {"{\"code\":\"409001\",\"type\":\"StateChanged\",\"message\":\"TAKE no longer applies\"}",
                "{\"message\":\"TAKE no longer applies\",\"code\":409001}"};
        for (String body : bodies) {
            try {
                // The constructor throws JResponseError for an error body; fail runs only if it
                // returns.
                new JQueryIResults(null, stream(body));
                fail("no error from " + body);
            } catch (JResponseError e) {
                assertEquals(409001, e.getCode());
                assertEquals("TAKE no longer applies", e.getMessage());
                // An error sent by the server is not a connection error.
                assertFalse(JResponseError.isNetConnectionError(e));
            }
        }
        // The connection error is built from the context, carries the no_internet text and is
        // recognised by isNetConnectionError.
        JResponseError offline = JResponseError.getNetConnectionError(context);
        assertTrue(JResponseError.isNetConnectionError(offline));
        assertEquals(context.getString(R.string.no_internet), offline.getMessage());
    }
}
