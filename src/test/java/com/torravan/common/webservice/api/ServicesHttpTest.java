package com.torravan.common.webservice.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.torravan.common.R;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.tasksys.tasks.ASyncTasksResponse;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.preferences.Preferences;
import com.torravan.common.webservice.api.tasksys.TaskServices;
import com.torravan.courier.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's service classes against the stand-in server (via Host) or, where the raw request is
 * read, a small HTTP server of this test. Outcomes arrive on the request's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesHttpTest {

    private Host host;
    private Context app;
    private HttpServer raw;
    private final List<String[]> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        app = host.app;
    }

    @After
    public void tearDown() {
        if (raw != null) raw.stop(0);
        host.close();
    }

    /** What a listener was told: the method name and its argument. */
    private static class Outcome {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String how;
        volatile Object value;

        void set(String how, Object value) {
            this.how = how;
            this.value = value;
            done.countDown();
        }

        Outcome await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private Outcome login(String email, String password) throws Exception {
        Outcome o = new Outcome();
        assertTrue(new AccountServices(app).doBasicLoginWithEmail(email, password, new AccountServices.AccountServiceListeners() {
            @Override public void onSuccess(AccessToken accessToken) { o.set("success", accessToken); }
            @Override public void onForceLogout(Exception e) { o.set("logout", e); }
            @Override public void onFailure(Exception e) { o.set("failure", e); }
        }));
        return o.await();
    }

    private static UserServices.UserServiceListeners userListener(Outcome o) {
        return new UserServices.UserServiceListeners() {
            @Override public void onSuccess(JsonObj model) { o.set("success", model); }
            @Override public void onForceLogout(Exception e) { o.set("logout", e); }
            @Override public void onFailure(Exception e) { o.set("failure", e); }
        };
    }

    private static JobServices.JobServiceListeners jobListener(Outcome o) {
        return new JobServices.JobServiceListeners() {
            @Override public void onSuccess() { o.set("success", null); }
            @Override public void onSuccess(JQueryResults results) { o.set("success", results); }
            @Override public void onSuccess(AJobResponse job) { o.set("success", job); }
            @Override public void onFailure(Exception e) { o.set("failure", e); }
            @Override public void onForceLogout(Exception e) { o.set("logout", e); }
        };
    }

    /** A server that records each request (method, path, token header, content type, body) and gives the answer. */
    private void rawServer(int status, String answer) throws Exception {
        raw = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        raw.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            synchronized (requests) {
                requests.add(new String[]{ex.getRequestMethod(), ex.getRequestURI().toString(), ex.getRequestHeaders().getFirst("ACCESS-TOKEN"),
                        ex.getRequestHeaders().getFirst("Content-Type"), body.toString(StandardCharsets.ISO_8859_1)});
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        raw.start();
        String where = "127.0.0.1:" + raw.getAddress().getPort();
        new Preferences(app).set("api_url", where).set("ts_api_url", where).commit();
    }

    @Test
    public void loginReturnsTheTokenThatLaterCallsCarry() throws Exception {
        Outcome login = login("alex@example.com", "courier1");
        assertEquals("success", login.how);
        AccessToken token = (AccessToken) login.value;
        assertFalse(token.getToken().isEmpty());

        KeychainManager.storeAccessToken(app, token);
        Outcome me = new Outcome();
        assertTrue(new UserServices(false).getLoggedInUserDetails(app, userListener(me)));
        assertEquals("success", me.await().how);
        assertEquals("Alex Lim", ((AUserDetail) me.value).getCompleteName());
    }

    @Test
    public void unauthorizedReachesForceLogoutAndErrorBodiesReachFailureWithTheirCode() throws Exception {
        Outcome me = new Outcome();
        new UserServices(false).getLoggedInUserDetails(app, userListener(me));
        assertEquals("logout", me.await().how);

        Outcome wrong = login("alex@example.com", "nope");
        assertEquals("failure", wrong.how);
        assertEquals(400002, ((JResponseError) wrong.value).getCode());
        assertEquals("Invalid email or password", ((Exception) wrong.value).getMessage());

        KeychainManager.storeAccessToken(app, (AccessToken) login("alex@example.com", "courier1").value);
        Outcome take = new Outcome();
        new JobServices(false).doActionTakeJob(app, "job-4", "JobDetail", jobListener(take));
        assertEquals("failure", take.await().how);
        assertEquals(409001, ((JResponseError) take.value).getCode());

        // A body that is no error JSON (a proxy's page) gives the HTTP status.
        rawServer(502, "<html>Bad gateway</html>");
        Outcome details = new Outcome();
        new JobServices(false).getJobDetailsForJobId(app, "job-4", jobListener(details));
        assertEquals("failure", details.await().how);
        assertEquals("HTTP 502 Bad Gateway", ((Exception) details.value).getMessage());
    }

    @Test
    public void jobActionPostsItsBodyWithTheTokenHeader() throws Exception {
        rawServer(200, host.backend.job("job-3").toString());
        KeychainManager.storeAccessToken(app, new AccessToken(new JSONObject().put("token", "tok-123")));

        Outcome reject = new Outcome();
        assertTrue(new JobServices(false).doActionRejectJob(app, "job-3", "Too far", "JobDetail", jobListener(reject)));
        assertEquals("success", reject.await().how);
        assertEquals("job-3", ((AJobResponse) reject.value).id);

        String[] r = requests.get(0);
        assertEquals("POST", r[0]);
        assertEquals("/api/v1/jobs/job-3/actions/REJECT", r[1]);
        assertEquals("tok-123", r[2]);
        assertTrue(r[3], r[3].startsWith("application/json"));
        JSONObject body = new JSONObject(r[4]);
        assertEquals("job-3", body.getString("jobId"));
        assertEquals("JobDetail", body.getString("screenName"));
        assertEquals("Too far", body.getString("reason"));
    }

    @Test
    public void requestWithAFileGoesAsMultipart() throws Exception {
        rawServer(200, host.backend.job("job-4").toString());
        KeychainManager.storeAccessToken(app, new AccessToken(new JSONObject().put("token", "tok-123")));
        File signature = File.createTempFile("sign", ".png");
        Files.write(signature.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2});

        Outcome complete = new Outcome();
        assertTrue(new JobServices(false).doActionCompleteJob(app, "job-4", "Ravi Kumar", signature, jobListener(complete)));
        assertEquals("success", complete.await().how);
        signature.delete();

        String[] r = requests.get(0);
        assertEquals("/api/v1/jobs/job-4/actions/COMPLETE", r[1]);
        assertEquals("tok-123", r[2]);
        assertTrue(r[3], r[3].startsWith("multipart/form-data; boundary="));
        String boundary = "--" + r[3].substring(r[3].indexOf("boundary=") + 9);
        String body = r[4];
        assertTrue(body, body.startsWith(boundary + "\r\n"));
        assertTrue(body, body.endsWith(boundary + "--\r\n"));
        assertTrue(body, body.contains("name=\"jobId\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\njob-4\r\n"));
        assertTrue(body, body.contains("name=\"name\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nRavi Kumar\r\n"));
        assertTrue(body, body.contains("name=\"signature\"; filename=\"" + signature.getName() + "\"\r\nContent-Type: image/png\r\n\r\n\u0089PNG\u0000\u0001\u0002\r\n"));
    }

    @Test
    public void noNetworkGivesTheNoInternetFailureWithoutARequest() throws Exception {
        rawServer(200, "{}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        Outcome sync = new Outcome();
        new TaskServices().syncTasksForBundle(app, null, null, new TaskServices.TaskServicesListener() {
            @Override public void onSuccess(ASyncTasksResponse response) { sync.set("success", response); }
            @Override public void onForceLogout(Exception e) { sync.set("logout", e); }
            @Override public void onFailure(Exception e) { sync.set("failure", e); }
        });
        assertEquals("failure", sync.await().how);
        assertTrue(JResponseError.isNetConnectionError((Exception) sync.value));
        assertEquals(app.getString(R.string.no_internet), ((Exception) sync.value).getMessage());

        Outcome take = new Outcome();
        assertFalse(new JobServices(false).doActionTakeJob(app, "job-1", "JobList", jobListener(take)));
        Thread.sleep(300);
        assertEquals(1, take.done.getCount());
        assertTrue(requests.isEmpty());

        // With a network but no server listening, the failure is a connection error too.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        raw.stop(0);
        Outcome details = new Outcome();
        assertTrue(new JobServices(false).getJobDetailsForJobId(app, "job-1", jobListener(details)));
        assertEquals("failure", details.await().how);
        assertTrue(JResponseError.isNetConnectionError((Exception) details.value));
    }
}
