// Stand-in for the delivery-system host's REST API (account, users/me, jobs, feedback), part of standin.backend.Backend.
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.backend.Backend.copy;
import static standin.backend.Backend.driverId;
import static standin.backend.Backend.find;
import static standin.backend.Backend.iso;
import static standin.backend.Backend.list;
import static standin.backend.Backend.networkId;
import static standin.backend.Backend.notFound;

final class DeliveryApi {

    static final int PAGE_SIZE = 10;
    private static final String[] STATES = {"WaitingPayment", "Queue", "Dispatch", "Assigned", "InProcess", "Review", "Completed", "Cancelled"};
    private static final Map<String, String> CATEGORY = new HashMap<>(), LOG_TYPE = new HashMap<>();

    static {
        for (String p : "Queue=PUBLIC Dispatch=QUEUE Assigned=ASSIGNED InProcess=INPROCESS Completed=COMPLETED Cancelled=COMPLETED".split(" "))
            CATEGORY.put(p.split("=")[0], p.split("=")[1]);
        for (String p : ("TAKE=Take TAKEOVER=TakeOver IGNORE=IgnoreQueue PICKUP=Pickup SIGNPICKUP=PickupSignature COMPLETE=CompleteSignature"
                + " REVERTPICKUP=RevertPickup REJECT=Reject CANCEL=CancelJob FORCECOMPLETE=ForceComplete FORCEPICKUP=ForcePickup ASSIGN=Assign"
                + " ASSIGNTONETWORK=AssignToNetwork REROUTE=ReRoute REDELIVERY=ReDelivery BOOST=BoostCourier").split(" "))
            LOG_TYPE.put(p.split("=")[0], p.split("=")[1] + "LogResponse");
    }

    private final Backend b;

    DeliveryApi(Backend b) {
        this.b = b;
    }

    Object handle(Backend.Req r) throws JSONException {
        JSONObject u = r.user, body = r.body;
        switch (r.route()) {
            case "POST account/login":
                return new JSONObject().put("token", b.login(body.optString("email"), body.optString("password")));
            case "POST account/register":
                return register(body);
            case "GET users/me":
                return me(u);
            case "POST users/me/checkin":
                u.put("checkedOut", false);
                return me(u);
            case "POST users/me/checkout":
                u.put("checkedOut", true);
                return me(u);
            case "POST users/me/notifications":
                u.put("notificationPreferences", body);
                return me(u);
            case "POST users/me/profile/image":
                return profileImage(u, body);
            case "POST users/me/profile/selection":
                property(u, body.optString("propertyType")).put("selections", body.optJSONArray("selections") != null ? body.getJSONArray("selections") : new JSONArray());
                return me(u);
            case "GET users/me/profile/structure":
                return structure(u);
            case "POST users/me/push":
                if (body.optString("registrationId").isEmpty())
                    throw new Backend.Fail(400, "400001", "BadRequest", "registrationId is required");
                u.put("pushRegistrationId", body.getString("registrationId")).put("pushPlatform", body.optString("platform")).put("pushRegistered", true);
                return new JSONObject().put("userId", u.getString("userId")).put("firstName", u.optString("firstName"))
                        .put("lastName", u.optString("lastName")).put("selfContactId", u.optString("selfContactId"));
            case "POST jobs/sync":
                return sync(u, body.optJSONArray("jobs"));
            case "GET jobs/completed":
                return completed(u, Integer.parseInt(r.query.getOrDefault("page", "1")));
            case "POST feedback":
                JSONObject ticket = body.optJSONObject("ticket");
                if (ticket == null || ticket.optString("subject").isEmpty())
                    throw new Backend.Fail(400, "400001", "BadRequest", "ticket.subject is required");
                b.tickets.add(ticket.put("id", b.tickets.size() + 1).put("userId", u.getString("userId")));
                return new JSONObject().put("message", "Thank you. Ticket #" + b.tickets.size() + " was created.");
        }
        if (r.seg.length < 2 || !r.seg[0].equals("jobs"))
            throw notFound(r.route());
        JSONObject job = b.jobs.get(r.seg[1]);
        if (job == null)
            throw notFound("Job " + r.seg[1]);
        String id = job.getString("id");
        switch (r.method + " " + r.path.substring(("jobs/" + id).length())) {
            case "GET ":
                return render(job, u);
            case "POST /watch":
                b.watching.add(u.getString("userId") + "/" + id);
                return new JSONObject();
            case "GET /logs":
                return new JSONObject().put("collection", b.logs.containsKey(id) ? b.logs.get(id) : new JSONArray());
            case "GET /dispatch/drivers":
                JSONArray drivers = new JSONArray();
                for (JSONObject d : b.users.values())
                    if (networkId(d).equals(r.query.getOrDefault("parentId", job.optString("jobNetwork"))))
                        drivers.put(info(d));
                return new JSONObject().put("collection", drivers);
            case "GET /dispatch/networks":
                JSONArray nets = new JSONArray();
                for (JSONObject n : list(b.seed.optJSONArray("networks")))
                    if (!n.optString("courierId").equals(job.optString("jobNetwork")))
                        nets.put(n);
                return new JSONObject().put("collection", nets);
            case "GET /dispatch/bridges":
                return new JSONObject().put("collection", b.seed.optJSONArray("bridges"));
            case "GET /redelivery/reasons":
                return new JSONObject().put("collection", b.seed.optJSONArray("redeliveryReasons"));
        }
        if (r.seg.length == 4 && r.seg[2].equals("actions") && r.method.equals("POST"))
            return action(job, r.seg[3], u, body);
        throw notFound(r.route());
    }

    private JSONObject register(JSONObject body) throws JSONException {
        String email = body.optString("email");
        if (email.isEmpty() || body.optString("password").isEmpty())
            throw new Backend.Fail(400, "400001", "BadRequest", "email and password are required");
        if (b.passwords.containsKey(email.toLowerCase()))
            throw new Backend.Fail(409, "409002", "EmailTaken", "An account with this email already exists");
        JSONObject u = copy(b.users.values().iterator().next());
        String uid = "u-" + (b.users.size() + 1);
        u.put("userId", uid).put("firstName", body.optString("firstName")).put("lastName", body.optString("lastName")).put("email", email)
                .put("phone", new JSONObject()).put("profileImage", "").put("checkedOut", true).put("pushRegistered", false).put("selfContactId", "c-" + uid)
                .put("profile", new JSONObject().put("requiredProperties", new JSONArray()).put("properties", new JSONArray()));
        u.remove("pushRegistrationId");
        u.remove("notificationPreferences");
        b.users.put(uid, u);
        b.passwords.put(email.toLowerCase(), body.getString("password"));
        return new JSONObject().put("token", b.login(email, body.getString("password")));
    }

    private JSONObject me(JSONObject u) throws JSONException {
        return copy(u);
    }

    private JSONObject profileImage(JSONObject u, JSONObject body) throws JSONException {
        String image = body.optString("image");
        if (!image.startsWith("uploads/"))
            throw new Backend.Fail(400, "400001", "BadRequest", "image file is required");
        String type = body.optString("propertyType", "ProfileImage"), url = b.fileUrl(image);
        property(u, type).put("image", url);
        if (type.equals("ProfileImage")) {
            u.put("profileImage", url).put("profileThumbnail", url);
            u.getJSONObject("profile").put("profileImage", url);
        } else if (type.equals("IdentityCard")) {
            u.getJSONObject("profile").put("icImageURLString", url);
        }
        return me(u);
    }

    /** The courier's profile property of that type, added when missing. */
    private JSONObject property(JSONObject u, String type) throws JSONException {
        if (type.isEmpty())
            throw new Backend.Fail(400, "400001", "BadRequest", "propertyType is required");
        JSONObject profile = u.optJSONObject("profile");
        if (profile == null)
            u.put("profile", profile = new JSONObject());
        if (profile.optJSONArray("properties") == null)
            profile.put("properties", new JSONArray());
        JSONObject p = find(profile.getJSONArray("properties"), "propertyType", type);
        if (p == null)
            profile.getJSONArray("properties").put(p = new JSONObject().put("propertyType", type));
        return p;
    }

    private JSONObject structure(JSONObject u) throws JSONException {
        JSONObject root = copy(b.seed.getJSONObject("profileStructure"));
        for (JSONObject node : list(root.optJSONArray("nodes")))
            if (node.optString("urn").equals("notification-settings") && u.has("notificationPreferences"))
                node.put("notificationPreferences", u.getJSONObject("notificationPreferences"));
        return root;
    }

    /** Counts first, as the app streams the answer. */
    private String sync(JSONObject u, JSONArray known) throws JSONException {
        Map<String, Long> have = new HashMap<>();
        for (JSONObject k : list(known))
            have.put(k.optString("jobId"), k.optLong("timestamp"));
        JSONArray update = new JSONArray(), delete = new JSONArray();
        for (JSONObject job : b.jobs.values())
            if (b.visible(job, u) && (!have.containsKey(job.getString("id")) || have.get(job.getString("id")) < job.optLong("timestamp")))
                update.put(render(job, u));
        for (String id : have.keySet())
            if (!b.jobs.containsKey(id) || !b.visible(b.jobs.get(id), u))
                delete.put(id);
        return "{\"updateCount\":" + update.length() + ",\"deleteCount\":" + delete.length() + ",\"update\":" + update + ",\"delete\":" + delete + "}";
    }

    private JSONObject completed(JSONObject u, int page) throws JSONException {
        List<JSONObject> done = new ArrayList<>();
        for (JSONObject job : b.jobs.values())
            if (!Backend.active(job) && (u.getString("userId").equals(driverId(job))
                    || (driverId(job).isEmpty() && job.optString("jobNetwork").equals(networkId(u)))))
                done.add(job);
        done.sort((x, y) -> Long.compare(Backend.epoch(y.optString("updatedAt")), Backend.epoch(x.optString("updatedAt"))));
        JSONArray collection = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(done.size(), page * PAGE_SIZE); i++)
            collection.put(render(done.get(i), u));
        return new JSONObject().put("currentPage", page).put("totalPages", Math.max(1, (done.size() + PAGE_SIZE - 1) / PAGE_SIZE)).put("collection", collection);
    }

    /** The job as this courier sees it: category (its tab), state category and the actions open to it now. */
    JSONObject render(JSONObject job, JSONObject u) throws JSONException {
        JSONObject r = copy(job);
        r.remove("stateActions");
        String st = job.optString("state");
        int order = java.util.Arrays.asList(STATES).indexOf(st);
        String label = st.replaceAll("(?<=[a-z])(?=[A-Z])", " ");
        r.put("category", CATEGORY.containsKey(st) ? CATEGORY.get(st) : st.toUpperCase()).put("localizedState", label)
                .put("stateCategory", new JSONObject().put("name", label).put("order", order));
        JSONArray keyAction = new JSONArray();
        for (JSONObject a : actions(job, u))
            keyAction.put(a);
        return r.put("actions", new JSONObject().put("keyAction", keyAction));
    }

    /** The actions of the job's state (its own "stateActions" or the seed's); TAKEOVER only for a job driven by someone else, which offers nothing else. */
    private List<JSONObject> actions(JSONObject job, JSONObject u) {
        JSONObject byState = job.has("stateActions") ? job.optJSONObject("stateActions") : b.seed.optJSONObject("stateActions");
        String driver = driverId(job);
        boolean other = !driver.isEmpty() && !driver.equals(u.optString("userId"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : list(byState.optJSONArray(job.optString("state"))))
            if (a.optString("Key").equals("TAKEOVER") == other)
                out.add(a);
        return out;
    }

    private JSONObject action(JSONObject job, String key, JSONObject u, JSONObject body) throws JSONException {
        JSONObject def = null;
        for (JSONObject a : actions(job, u))
            if (a.optString("Key").equals(key))
                def = a;
        if (def == null)
            throw Backend.stateChanged(key + " no longer applies to job " + job.getString("id") + " (" + job.optString("state") + ")");
        Set<String> before = b.viewers(job);
        String st = job.optString("state"), note = body.optString("reason", body.optString("comments"));
        switch (key) {
            case "TAKE":
            case "TAKEOVER":
                setDriver(job, u);
                st = key.equals("TAKE") ? "Assigned" : st;
                break;
            case "IGNORE":
                b.ignored.add(u.getString("userId") + "/" + job.getString("id"));
                break;
            case "PICKUP":
            case "FORCEPICKUP":
            case "SIGNPICKUP":
                st = "InProcess";
                break;
            case "REVERTPICKUP":
                st = "Assigned";
                break;
            case "COMPLETE":
            case "FORCECOMPLETE":
                st = "Completed";
                // The values of the completion's custom-properties page are stored in the properties'
                // definitions (the job's own, else the page's), which keep their options and the rest.
                JSONArray props = job.optJSONArray("customProperties") != null ? job.getJSONArray("customProperties") : new JSONArray();
                for (JSONObject v : list(body.optJSONArray("COLLECT_CUSTOM_PROPERTIES_DATA"))) {
                    JSONObject d = find(props, "id", v.optString("id"));
                    if (d == null) {
                        props.put(d = new JSONObject());
                        for (JSONObject page : list(def.optJSONArray("tasks")))
                            Backend.merge(d, find(page.optJSONArray("customProperties"), "id", v.optString("id")));
                    }
                    for (Iterator<String> k = v.keys(); k.hasNext(); ) {
                        String name = k.next();
                        d.put(name, v.get(name));
                    }
                }
                job.put("customProperties", props);
                break;
            case "REJECT":
                setDriver(job, null);
                st = "Queue";
                break;
            case "CANCEL":
                st = "Cancelled";
                break;
            case "ASSIGN":
                JSONObject driver = b.users.get(body.optString("driverId"));
                if (driver == null || !networkId(driver).equals(job.optString("jobNetwork")))
                    throw notFound("Driver " + body.optString("driverId"));
                setDriver(job, driver);
                st = "Assigned";
                note = "Assigned to " + name(driver);
                break;
            case "ASSIGNTONETWORK":
                JSONObject net = find(b.seed.optJSONArray("networks"), "courierId", body.optString("networkId"));
                if (net == null)
                    throw notFound("Network " + body.optString("networkId"));
                job.put("courier", net).put("jobNetwork", net.getString("courierId")).put("userNetworkRelationship", "External");
                setDriver(job, null);
                st = "Dispatch";
                note = "Assigned to " + net.optString("name");
                break;
            case "REROUTE":
                JSONObject bridge = find(b.seed.optJSONArray("bridges"), "id", body.optString("bridgeId"));
                if (bridge == null)
                    throw notFound("Bridge " + body.optString("bridgeId"));
                setDriver(job, null);
                st = "Dispatch";
                note = "Rerouted via " + bridge.optString("name");
                break;
            case "REDELIVERY":
                JSONObject reason = find(b.seed.optJSONArray("redeliveryReasons"), "key", body.optString("key"));
                if (reason == null)
                    throw notFound("Redelivery reason " + body.optString("key"));
                note = reason.optString("title") + (body.optString("comments").isEmpty() ? "" : ": " + body.optString("comments"));
                job.getJSONArray("messages").put(new JSONObject().put("message", "Redelivery - " + note).put("color", "#C62828"));
                setDriver(job, null);
                st = "Queue";
                break;
            case "BOOST":
                double amount = Double.parseDouble(body.optString("amount").replaceAll("[^-0-9.]", ""));
                if (!(amount > 0))
                    throw new Backend.Fail(400, "400001", "BadRequest", "amount must be positive");
                for (String price : new String[]{"price", "courierPrice"}) {
                    JSONObject total = job.getJSONObject(price).getJSONObject("totalPrice");
                    total.put("value", total.optDouble("value", 0) + amount);
                }
                note = "Boosted by " + amount;
                break;
        }
        List<String> files = new ArrayList<>();
        for (String k : names(body.names()))
            if (body.optString(k).startsWith("uploads/"))
                files.add(k + "=" + b.fileUrl(body.getString(k)));
        if (!files.isEmpty())
            note += (note.isEmpty() ? "" : " ") + files;
        job.put("state", st);
        b.touchJob(job);
        log(job, def, u, note, body);
        b.jobChanged(job, before);
        return render(job, u);
    }

    private void setDriver(JSONObject job, JSONObject u) throws JSONException {
        if (u == null) {
            job.remove("driver");
            job.remove("assignedResource");
        } else {
            job.put("driver", info(u)).put("assignedResource", new JSONObject().put("name", name(u))
                    .put("contactNumber", u.getJSONObject("phone").optString("international")).put("imageUrl", u.optString("profileImage")));
        }
    }

    private void log(JSONObject job, JSONObject action, JSONObject u, String message, JSONObject body) throws JSONException {
        JSONObject entry = new JSONObject().put("typeName", LOG_TYPE.get(action.optString("Key"))).put("createdAt", iso(Instant.now()))
                .put("jobActionName", action.optString("Text")).put("colorCode", action.optString("ColorCode", "#0097C8")).put("message", message).put("userInfo", info(u));
        if (body.optJSONObject("userLocation") != null)
            entry.put("coordinate", body.getJSONObject("userLocation"));
        if (!b.logs.containsKey(job.getString("id")))
            b.logs.put(job.getString("id"), new JSONArray());
        b.logs.get(job.getString("id")).put(entry);
    }

    static JSONObject info(JSONObject u) throws JSONException {
        JSONObject i = new JSONObject().put("type", "DETAIL");
        for (String k : new String[]{"userId", "firstName", "lastName", "email", "phone", "profileImage", "profileThumbnail"})
            i.putOpt(k, u.opt(k));
        return i;
    }

    private static String name(JSONObject u) {
        return (u.optString("firstName") + " " + u.optString("lastName")).trim();
    }

    private static List<String> names(JSONArray names) {
        List<String> l = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); i++)
            l.add(names.optString(i));
        return l;
    }
}
