/*
 * Marks both tasks of the stop at 5 Tampines Ave as delivered, then checks that the server passes
 * T-2 while T-3 stays available and queued. The queue and the cache are read only after T-2 has
 * passed on the server.
 */
package com.torravan.courier.tasksys.context.event;

import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A queued action whose response lists a failed task: the rest is done, the failed task stays queued. */
@Config(qualifiers = "+h2000dp")
public class TSOfflineActionEventTest extends TSModeTest {

    private static final int AVAILABLE = 2, PASSED = 3;

    @Test
    public void aTaskTheServerFailsStaysQueued() {
        r.openPoint(null, "5 Tampines Ave");
        r.tap("Delivered");
        r.tap("Confirm");
        host.waitFor("T-2 delivered", () -> r.serverStatus("t-2") == PASSED);
        // pending_actions rows are keyed by task_ids, so a key set of exactly t-3 means the queued
        // action now holds only the failed task.
        host.waitFor("T-3 alone left in the queue", () -> r.rows("pending_actions", "task_ids").keySet().equals(java.util.Collections.singleton("t-3")));
        assertEquals(AVAILABLE, r.serverStatus("t-3"));
        host.waitFor("the cache updated", () -> r.cachedStatus("t-2") == PASSED);
        assertEquals(AVAILABLE, r.cachedStatus("t-3"));
    }
}
