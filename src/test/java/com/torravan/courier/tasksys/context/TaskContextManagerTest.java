/*
 * With the to-do stop's tasks open, changes a task, adds a bundle and removes one in host.backend,
 * checking each change in TaskSystem.sqlite through r.rows and, for the task and the queue, on
 * screen. The 2000dp-tall screen lets the lists lay out more rows at once.
 */
package com.torravan.courier.tasksys.context;

import org.json.JSONObject;

import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/** The server changes tasks and bundles; through the realtime hubs they show on screen and reach the database. */
@Config(qualifiers = "+h2000dp")
public class TaskContextManagerTest extends TSModeTest {

    @Test
    public void changedTasksAndBundlesShowAndAreCached() throws Exception {
        r.home();
        r.tab("To do");
        r.tap("9 Bedok North");
        r.waitShows("T-4");

        JSONObject t4 = host.backend.task("t-4");
        t4.put("quickReferenceId", "T-4X");
        host.backend.putTask(t4);
        r.waitShows("T-4X");
        // The screen and the database are checked separately, because seeing T-4X on screen does
        // not prove the cache was written.
        host.waitFor("the task cached", () -> "T-4X".equals(r.rows("tasks", "task_id").get("t-4").optString("quickReferenceId")));

        JSONObject b8 = host.backend.bundle("bn-1");
        b8.put("id", "bn-8").put("quickReferenceId", "B-8");
        host.backend.putBundle(b8);
        host.waitFor("the bundle cached", () -> r.rows("bundles", "bundle_id").containsKey("bn-8"));
        // Each server change is confirmed in the cache before the next is made, so the add and the
        // remove are checked one at a time.
        host.backend.removeBundle("bn-1");
        host.waitFor("the bundle gone from the cache", () -> !r.rows("bundles", "bundle_id").containsKey("bn-1"));
        r.tab("Queue");
        r.waitShows("B-8");
        assertFalse(r.shows("B-1"));
    }
}
