// Stand-in for the app's backend, which cannot be reached here: the delivery-system and task-system REST hosts
// ({host}/api/v1/...), their SignalR hubs (the long-poll protocol of stubs/signalr: lightweightReceiver, taskBundleHub, taskHub)
// and the Google geocoding call. One in-process HTTP server on 127.0.0.1 with in-memory state loaded from a seed file.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    static final String JOB_HUB = "lightweightReceiver", BUNDLE_HUB = "taskBundleHub", TASK_HUB = "taskHub";
    static final long POLL_MILLIS = 25000;
    private static final Pattern NOW = Pattern.compile("\\$\\{now(?:([+-]\\d+)([mhd]))?\\}");
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\""), PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    final JSONObject seed;
    final Map<String, JSONObject> users = new LinkedHashMap<>(), jobs = new LinkedHashMap<>(), bundles = new LinkedHashMap<>(), tasks = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>(), tokens = new HashMap<>();
    final Map<String, JSONArray> logs = new HashMap<>();
    final Set<String> ignored = new HashSet<>(), watching = new HashSet<>();
    final List<JSONObject> tickets = new ArrayList<>();
    private final List<Object[]> messages = new ArrayList<>();
    private final DeliveryApi delivery = new DeliveryApi(this);
    private final TaskApi taskApi = new TaskApi(this);
    private final File uploads;
    private HttpServer server;
    private ExecutorService executor;
    private long lastMillis, lastSecond;
    private int drops;

    private Backend(String seedPath) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        Matcher m = NOW.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long n = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            ChronoUnit unit = "h".equals(m.group(2)) ? ChronoUnit.HOURS : "d".equals(m.group(2)) ? ChronoUnit.DAYS : ChronoUnit.MINUTES;
            m.appendReplacement(sb, iso(Instant.now().plus(n, unit)));
        }
        m.appendTail(sb);
        seed = new JSONObject(sb.toString());
        for (JSONObject u : list(seed.optJSONArray("users"))) {
            passwords.put(u.getString("email").toLowerCase(), (String) u.remove("password"));
            users.put(u.getString("userId"), u);
        }
        for (JSONObject j : list(seed.optJSONArray("jobs"))) {
            merge(j, seed.optJSONObject("jobDefaults"));
            j.put("timestamp", nextMillis());
            jobs.put(j.getString("id"), j);
        }
        for (JSONObject b : list(seed.optJSONArray("bundles")))
            bundles.put(b.getString("id"), b);
        for (JSONObject t : list(seed.optJSONArray("tasks")))
            tasks.put(merge(t, seed.optJSONObject("taskDefaults")).getString("id"), t);
        uploads = Files.createTempDirectory("standin-uploads").toFile();
    }

    /** Loads the seed and serves on 127.0.0.1 at a free port. */
    public static Backend start(String seedPath) throws IOException {
        Backend b;
        try {
            b = new Backend(seedPath == null ? DEFAULT_SEED : seedPath);
        } catch (JSONException e) {
            throw new IOException("Bad seed " + seedPath + ": " + e.getMessage(), e);
        }
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        b.server.createContext("/", b::handle);
        b.executor = Executors.newCachedThreadPool();
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public static Backend start() throws IOException {
        return start(DEFAULT_SEED);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value for the app's host preferences (protocol http). */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        HttpServer s;
        synchronized (this) {
            s = server;
            server = null;
            notifyAll();
        }
        if (s != null) {
            s.stop(0);
            executor.shutdownNow();
            for (File f : uploads.listFiles())
                f.delete();
            uploads.delete();
        }
    }

    // ---- changes made as an outside party (dispatcher, customer, other device); they publish the realtime events ----

    public synchronized JSONObject job(String id) throws JSONException {
        return jobs.containsKey(id) ? copy(jobs.get(id)) : null;
    }

    /** Adds or replaces a job (seed job defaults fill missing keys). */
    public synchronized void putJob(JSONObject job) throws JSONException {
        JSONObject j = merge(copy(job), seed.optJSONObject("jobDefaults"));
        Set<String> before = jobs.containsKey(j.getString("id")) ? viewers(jobs.get(j.getString("id"))) : new HashSet<>();
        jobs.put(j.getString("id"), j);
        touchJob(j);
        jobChanged(j, before);
    }

    public synchronized void removeJob(String id) {
        JSONObject j = jobs.get(id);
        if (j == null)
            return;
        Set<String> before = viewers(j);
        jobs.remove(id);
        for (String uid : before)
            publish(uid, JOB_HUB, "removeJob", id);
    }

    public synchronized void putBundle(JSONObject bundle) throws JSONException {
        JSONObject b = copy(bundle);
        boolean known = bundles.containsKey(b.getString("id"));
        bundles.put(b.getString("id"), b);
        touchBundle(b);
        publish(null, BUNDLE_HUB, known ? "updateTaskBundle" : "newTaskBundle", b.toString());
    }

    public synchronized void removeBundle(String id) {
        if (bundles.remove(id) != null)
            publish(null, BUNDLE_HUB, "removeTaskBundle", id);
    }

    /** Adds or replaces a task (seed task defaults fill missing keys). */
    public synchronized void putTask(JSONObject task) throws JSONException {
        JSONObject t = merge(copy(task), seed.optJSONObject("taskDefaults"));
        boolean known = tasks.containsKey(t.getString("id"));
        tasks.put(t.getString("id"), t);
        touchTask(t);
        publish(null, TASK_HUB, known ? "updateTask" : "newTask", t.toString());
    }

    public synchronized void removeTask(String id) {
        if (tasks.remove(id) != null)
            publish(null, TASK_HUB, "removeTask", id);
    }

    public synchronized JSONObject task(String id) throws JSONException {
        return tasks.containsKey(id) ? copy(tasks.get(id)) : null;
    }

    public synchronized JSONObject bundle(String id) throws JSONException {
        return bundles.containsKey(id) ? copy(bundles.get(id)) : null;
    }

    /** Drops every realtime link held now, as a server restart does: each waiting poll is answered 503. */
    public synchronized void dropRealtime() {
        drops++;
        notifyAll();
    }

    /** Ends every session as expired tokens do: each later call with one is answered 401. */
    public synchronized void expireSessions() {
        tokens.clear();
    }

    public synchronized JSONObject user(String id) throws JSONException {
        return users.containsKey(id) ? copy(users.get(id)) : null;
    }

    /** Changes a courier's record as the back office does: the given keys replace the stored ones. */
    public synchronized void updateUser(String id, JSONObject changes) throws JSONException {
        for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String k = it.next();
            users.get(id).put(k, changes.get(k));
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/(api/v1/)?", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("uploads/")) {
                serveFile(ex, new File(uploads, path.substring(8)));
                return;
            }
            if (path.equals("signalr/poll")) {
                out = poll(query).toString();
            } else if (path.equals("maps/api/geocode/json")) {
                out = geocode(query.get("components")).toString();
            } else {
                JSONObject body = body(ex);
                synchronized (this) {
                    JSONObject user = path.startsWith("account/") ? null : users.get(tokens.get(ex.getRequestHeaders().getFirst("ACCESS-TOKEN")));
                    if (user == null && !path.startsWith("account/"))
                        throw new Fail(401, "401001", "Unauthorized", "Missing or unknown access token");
                    Req r = new Req(ex.getRequestMethod(), path, query, body, user);
                    Object res = path.matches("(networks|bundles|tasks|actions)/.*") ? taskApi.handle(r) : delivery.handle(r);
                    out = String.valueOf(res);
                }
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.code, f.type, f.getMessage());
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            out = error("400000", "BadRequest", String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            status = 503;
            out = error("503000", "Stopped", "Server stopped");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error("500000", "ServerError", String.valueOf(e));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String error(String code, String type, String message) {
        return "{\"code\":" + JSONObject.quote(code) + ",\"type\":" + JSONObject.quote(type) + ",\"message\":" + JSONObject.quote(message) + "}";
    }

    private void serveFile(HttpExchange ex, File f) throws IOException {
        boolean ok = f.isFile() && f.getParentFile().equals(uploads);
        byte[] bytes = ok ? Files.readAllBytes(f.toPath()) : new byte[0];
        ex.sendResponseHeaders(ok ? 200 : 404, ok ? bytes.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject body(HttpExchange ex) throws IOException, JSONException {
        byte[] data = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data"))
            return multipart(data, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        String text = new String(data, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** File parts are saved under the uploads dir; the field then holds "uploads/<name>". Text holding JSON is parsed. */
    private JSONObject multipart(byte[] data, String boundary) throws IOException, JSONException {
        JSONObject o = new JSONObject();
        for (String part : new String(data, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find())
                continue;
            String content = part.substring(split + 4).replaceFirst("\r\n$", "");
            Matcher file = PART_FILE.matcher(part.substring(0, split));
            if (file.find()) {
                File f = new File(uploads, UUID.randomUUID() + "-" + file.group(1).replaceAll("[^\\w.-]", "_"));
                Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                o.put(name.group(1), "uploads/" + f.getName());
            } else {
                String text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                o.put(name.group(1), text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new JSONArray(text) : text);
            }
        }
        return o;
    }

    String fileUrl(String upload) {
        return "http://" + host() + "/" + upload;
    }

    // ---- realtime (long poll) ----

    synchronized void publish(String userId, String hub, String event, String arg) {
        messages.add(new Object[]{userId, hub, event, arg});
        notifyAll();
    }

    private synchronized JSONObject poll(Map<String, String> q) throws InterruptedException, JSONException {
        String who = tokens.get(q.get("ACCESS-TOKEN"));
        if (who == null && users.containsKey(q.get("userId")))
            who = q.get("userId");
        if (who == null)
            throw new Fail(401, "401001", "Unauthorized", "Missing or unknown access token or user");
        List<String> hubs = java.util.Arrays.asList(String.valueOf(q.get("hubs")).toLowerCase().split(","));
        int cursor = Math.min(Integer.parseInt(q.getOrDefault("cursor", "-1")), messages.size());
        JSONArray out = new JSONArray();
        long end = System.currentTimeMillis() + POLL_MILLIS;
        int drop = drops;
        while (cursor >= 0) {
            if (drop != drops)
                throw new Fail(503, "503001", "Dropped", "Realtime link dropped");
            for (; cursor < messages.size(); cursor++) {
                Object[] m = messages.get(cursor);
                if ((m[0] == null || m[0].equals(who)) && hubs.contains(((String) m[1]).toLowerCase()))
                    out.put(new JSONObject().put("H", m[1]).put("M", m[2]).put("A", new JSONArray().put(m[3])));
            }
            long left = end - System.currentTimeMillis();
            if (out.length() > 0 || left <= 0 || server == null)
                break;
            wait(left);
        }
        return new JSONObject().put("C", messages.size()).put("M", out);
    }

    // ---- shared state helpers ----

    private synchronized JSONObject geocode(String components) throws JSONException {
        // Each result here holds only geometry.viewport and geometry.bounds, both the seeded box
        // for the country code, and no API key is checked. Google's Geocoding API also returns
        // geometry.location, formatted_address, place_id and address_components, and it rejects
        // keyless calls. Components are read as one country code, so a filter joining several
        // components with | finds no seeded box and gets ZERO_RESULTS in this stub, where Google
        // would apply each filter.
        JSONObject box = seed.optJSONObject("countries").optJSONObject(String.valueOf(components).replaceFirst("(?i)^country:", "").toUpperCase());
        JSONArray results = new JSONArray();
        if (box != null)
            results.put(new JSONObject().put("geometry", new JSONObject().put("viewport", box).put("bounds", box)));
        return new JSONObject().put("status", box != null ? "OK" : "ZERO_RESULTS").put("results", results);
    }

    String login(String email, String password) throws JSONException {
        String expected = passwords.get(String.valueOf(email).toLowerCase());
        if (expected == null || !expected.equals(password))
            throw new Fail(400, "400002", "InvalidCredentials", "Invalid email or password");
        for (JSONObject u : users.values())
            if (u.getString("email").equalsIgnoreCase(email)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u.getString("userId"));
                return token;
            }
        throw new Fail(400, "400002", "InvalidCredentials", "Invalid email or password");
    }

    static String networkId(JSONObject user) {
        JSONObject n = user.optJSONObject("homeNetwork");
        return n == null ? "" : n.optString("networkId");
    }

    static String driverId(JSONObject job) {
        JSONObject d = job.optJSONObject("driver");
        return d == null ? "" : d.optString("userId");
    }

    static boolean active(JSONObject job) {
        String st = job.optString("state");
        return !st.equals("Completed") && !st.equals("Cancelled");
    }

    /** Whether the job belongs in this courier's job list (what jobs/sync reports). */
    boolean visible(JSONObject job, JSONObject user) {
        String uid = user.optString("userId"), st = job.optString("state");
        if (!active(job) || ignored.contains(uid + "/" + job.optString("id")))
            return false;
        return uid.equals(driverId(job)) || ((st.equals("Queue") || st.equals("Dispatch")) && job.optString("jobNetwork").equals(networkId(user)));
    }

    Set<String> viewers(JSONObject job) {
        Set<String> set = new HashSet<>();
        for (JSONObject u : users.values())
            if (visible(job, u))
                set.add(u.optString("userId"));
        return set;
    }

    /** Tells every courier's lightweightReceiver whether the job appeared in, changed in or left its list. */
    void jobChanged(JSONObject job, Set<String> before) {
        for (JSONObject u : users.values()) {
            String uid = u.optString("userId");
            if (visible(job, u))
                publish(uid, JOB_HUB, before.contains(uid) ? "updateJob" : "listJob", job.optString("id"));
            else if (before.contains(uid))
                publish(uid, JOB_HUB, "removeJob", job.optString("id"));
        }
    }

    void touchJob(JSONObject job) throws JSONException {
        job.put("timestamp", nextMillis());
        job.put("updatedAt", iso(Instant.now()));
    }

    void touchBundle(JSONObject bundle) throws JSONException {
        JSONObject ts = bundle.optJSONObject("timestamps");
        bundle.put("timestamps", (ts == null ? new JSONObject() : ts).put("updatedUtc", iso(Instant.ofEpochSecond(nextSecond()))));
    }

    void touchTask(JSONObject task) throws JSONException {
        task.put("updatedTimestamp", iso(Instant.ofEpochSecond(nextSecond())));
    }

    private long nextMillis() {
        return lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
    }

    /** Task-system times have whole seconds on the wire, so each change gets a later second than the one before. */
    private long nextSecond() {
        return lastSecond = Math.max(Instant.now().getEpochSecond(), lastSecond + 1);
    }

    static String iso(Instant t) {
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static long epoch(String iso) {
        try {
            return Instant.parse(iso).getEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    static JSONObject merge(JSONObject target, JSONObject defaults) throws JSONException {
        if (defaults != null)
            for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = defaults.get(k);
                if (!target.has(k))
                    target.put(k, v instanceof JSONObject ? copy((JSONObject) v) : v instanceof JSONArray ? new JSONArray(v.toString()) : v);
            }
        return target;
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            if (a.optJSONObject(i) != null)
                l.add(a.optJSONObject(i));
        return l;
    }

    static JSONObject find(JSONArray a, String key, String value) {
        for (JSONObject o : list(a))
            if (o.optString(key).equals(value))
                return o;
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0)
                    q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** One API call: method, path after /api/v1/, decoded query, body (JSON or multipart fields), signed-in user (null for account/*). */
    static final class Req {
        final String method, path;
        final String[] seg;
        final Map<String, String> query;
        final JSONObject body, user;

        Req(String method, String path, Map<String, String> query, JSONObject body, JSONObject user) {
            this.method = method;
            this.path = path;
            this.seg = path.split("/");
            this.query = query;
            this.body = body;
            this.user = user;
        }

        String route() {
            return method + " " + path;
        }
    }

    /** An error answer: HTTP status with {"code","type","message"}. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code, type;

        Fail(int status, String code, String type, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.type = type;
        }
    }

    static Fail notFound(String what) {
        return new Fail(404, "404001", "NotFound", what + " not found");
    }

    static Fail stateChanged(String message) {
        return new Fail(409, "409001", "StateChanged", message);
    }
}
