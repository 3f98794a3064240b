// Stand-in for the task-system host's REST API (networks, bundles, tasks, actions), part of standin.backend.Backend.
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static standin.backend.Backend.epoch;
import static standin.backend.Backend.find;
import static standin.backend.Backend.list;
import static standin.backend.Backend.notFound;

final class TaskApi {

    /** ATSTask / APoint status codes, ABucket types. */
    private static final int AVAILABLE = 2, PASSED = 3, FAILED = 4, INVALID = 5, AVAILABLE_N_ACTIVE = 6, PARTIALLY_FAIL = 8, TODO = 20, COMPLETED = 30;

    private final Backend b;

    TaskApi(Backend b) {
        this.b = b;
    }

    Object handle(Backend.Req r) throws JSONException {
        String[] s = r.seg;
        if (r.method.equals("GET") && s.length == 3 && s[0].equals("networks")) {
            if (s[2].equals("buckets")) {
                JSONArray out = new JSONArray();
                for (JSONObject bucket : list(b.seed.optJSONArray("buckets")))
                    if (bucket.optString("networkId").equals(s[1]))
                        out.put(bucket);
                return out;
            }
            JSONObject settings = find(b.seed.optJSONArray("networkSettings"), "id", s[1]);
            if (s[2].equals("settings") && settings != null)
                return settings;
        }
        switch (r.route()) {
            case "POST bundles/sync":
                return syncBundles(r.body);
            case "POST bundles/byids":
                JSONArray out = new JSONArray(), ids = r.body.optJSONArray("null");
                for (int i = 0; ids != null && i < ids.length(); i++)
                    if (b.bundles.containsKey(ids.optString(i)))
                        out.put(b.bundles.get(ids.optString(i)));
                return out;
            case "POST tasks/sync":
                return syncTasks(r.body);
        }
        if (r.method.equals("POST") && s.length == 2 && s[0].equals("actions"))
            return act(s[1], r.body);
        throw notFound(r.route());
    }

    private JSONObject syncBundles(JSONObject body) throws JSONException {
        String bucketId = body.optString("bucketId");
        if (find(b.seed.optJSONArray("buckets"), "id", bucketId) == null)
            throw notFound("Bucket " + bucketId);
        Map<String, String> have = new HashMap<>();
        for (JSONObject e : list(body.optJSONArray("existingBundles")))
            have.put(e.optString("bundleId"), e.optString("lastUpdate"));
        JSONArray created = new JSONArray(), changed = new JSONArray(), deleted = new JSONArray();
        for (JSONObject bundle : b.bundles.values())
            if (bundle.optString("bucketId").equals(bucketId)) {
                if (!have.containsKey(bundle.getString("id")))
                    created.put(bundle);
                else if (epoch(bundle.getJSONObject("timestamps").optString("updatedUtc")) > epoch(have.get(bundle.getString("id"))))
                    changed.put(bundle);
            }
        for (String id : have.keySet())
            if (!b.bundles.containsKey(id) || !b.bundles.get(id).optString("bucketId").equals(bucketId))
                deleted.put(id);
        return new JSONObject().put("createdBundles", created).put("changedBundles", changed).put("deletedBundles", deleted);
    }

    private JSONObject syncTasks(JSONObject body) throws JSONException {
        String bundleId = body.optString("bundleId");
        if (!b.bundles.containsKey(bundleId))
            throw notFound("Bundle " + bundleId);
        Map<String, String> have = new HashMap<>();
        for (JSONObject e : list(body.optJSONArray("existingTasks")))
            have.put(e.optString("taskId"), e.optString("lastUpdate"));
        JSONArray created = new JSONArray(), updated = new JSONArray(), deleted = new JSONArray();
        for (JSONObject task : b.tasks.values())
            if (task.optString("bundleId").equals(bundleId)) {
                if (!have.containsKey(task.getString("id")))
                    created.put(task);
                else if (epoch(task.optString("updatedTimestamp")) > epoch(have.get(task.getString("id"))))
                    updated.put(task);
            }
        for (String id : have.keySet())
            if (!b.tasks.containsKey(id) || !b.tasks.get(id).optString("bundleId").equals(bundleId))
                deleted.put(id);
        return new JSONObject().put("createdTasks", created).put("updatedTasks", updated).put("deletedTasks", deleted);
    }

    /**
     * Performs the action named in the body ("confirmationAction", "photoAction", ... {id}) on each id: on the tasks (actionFor "1";
     * a select-and-input exception fails them, any other action passes them; a task no longer available is listed in failedTasks)
     * or on the bundles (actionFor "0"; accepting moves a bundle out of the queue and makes its tasks available).
     */
    private JSONObject act(String kind, JSONObject body) throws JSONException {
        JSONObject performed = null;
        JSONArray names = body.names(), ids = body.optJSONArray("ids");
        for (int i = 0; names != null && i < names.length(); i++)
            if (names.optString(i).endsWith("Action") && body.optJSONObject(names.optString(i)) != null)
                performed = body.getJSONObject(names.optString(i));
        if (performed == null || ids == null)
            throw new Backend.Fail(400, "400001", "BadRequest", "ids and an action object are required");
        String actionId = performed.optString("id");
        JSONArray changedTasks = new JSONArray(), deletedTasks = new JSONArray(), changedBundles = new JSONArray(), deletedBundles = new JSONArray(), failed = new JSONArray();
        Set<String> touched = new LinkedHashSet<>();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            if (body.optString("actionFor").equals("0")) {
                JSONObject bundle = b.bundles.get(id);
                if (bundle == null) {
                    deletedBundles.put(id);
                    continue;
                }
                JSONObject a = find(bundle.optJSONArray("actions"), "id", actionId);
                if (a == null || a.optBoolean("performed"))
                    throw Backend.stateChanged("Action " + actionId + " no longer applies to bundle " + id);
                a.put("performed", true);
                bundle.put("status", "Accepted");
                if (bucketType(bundle) != TODO)
                    move(bundle, TODO);
                for (JSONObject task : b.tasks.values())
                    if (task.optString("bundleId").equals(id) && task.optInt("status") < AVAILABLE) {
                        task.put("status", AVAILABLE);
                        b.touchTask(task);
                        changedTasks.put(task);
                    }
                touched.add(id);
            } else {
                JSONObject task = b.tasks.get(id);
                if (task == null) {
                    deletedTasks.put(id);
                    continue;
                }
                JSONObject a = find(task.optJSONArray("actions"), "id", actionId);
                int st = task.optInt("status");
                if (a == null || (st != AVAILABLE && st != AVAILABLE_N_ACTIVE)) {
                    failed.put(id);
                    continue;
                }
                a.put("performed", true);
                task.put("status", kind.equals("selectandinput") ? FAILED : PASSED);
                b.touchTask(task);
                changedTasks.put(task);
                touched.add(task.optString("bundleId"));
            }
        }
        for (String id : touched)
            if (b.bundles.containsKey(id)) {
                JSONObject bundle = b.bundles.get(id);
                refresh(bundle);
                b.touchBundle(bundle);
                changedBundles.put(bundle);
                b.publish(null, Backend.BUNDLE_HUB, "updateTaskBundle", bundle.toString());
            }
        for (JSONObject task : list(changedTasks))
            b.publish(null, Backend.TASK_HUB, "updateTask", task.toString());
        return new JSONObject().put("createdTasks", new JSONArray()).put("changedTasks", changedTasks).put("deletedTasks", deletedTasks)
                .put("createdBundles", new JSONArray()).put("changedBundles", changedBundles).put("deletedBundles", deletedBundles).put("failedTasks", failed);
    }

    /** Point status from its tasks once all are done (passed, failed or partly failed); a bundle whose points are all done is completed. */
    private void refresh(JSONObject bundle) throws JSONException {
        boolean bundleDone = true;
        for (JSONObject point : list(bundle.optJSONArray("points"))) {
            int passed = 0, done = 0, count = 0;
            JSONArray ids = point.optJSONArray("taskIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject task = b.tasks.get(ids.optString(i));
                if (task == null)
                    continue;
                int st = task.optInt("status");
                count++;
                passed += st == PASSED ? 1 : 0;
                done += st == PASSED || st == FAILED || st == INVALID ? 1 : 0;
            }
            if (count > 0 && done == count)
                point.put("status", passed == count ? PASSED : passed == 0 ? FAILED : PARTIALLY_FAIL);
            int ps = point.optInt("status");
            bundleDone &= ps == PASSED || ps == FAILED || ps == PARTIALLY_FAIL;
        }
        if (bundleDone) {
            bundle.put("status", "Completed").put("earned", bundle.optDouble("price", 0));
            move(bundle, COMPLETED);
        }
    }

    private int bucketType(JSONObject bundle) {
        JSONObject bucket = find(b.seed.optJSONArray("buckets"), "id", bundle.optString("bucketId"));
        return bucket == null ? 0 : bucket.optInt("bucketType");
    }

    /** Into the bucket of that type in the same network, if there is one. */
    private void move(JSONObject bundle, int type) throws JSONException {
        JSONObject from = find(b.seed.optJSONArray("buckets"), "id", bundle.optString("bucketId"));
        for (JSONObject bucket : list(b.seed.optJSONArray("buckets")))
            if (from != null && bucket.optInt("bucketType") == type && bucket.optString("networkId").equals(from.optString("networkId")))
                bundle.put("bucketId", bucket.getString("id"));
    }
}
