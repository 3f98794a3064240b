/*
 * Takes the Left at door action with the network off. It then follows the action from the
 * pending_actions queue to the server once the network returns.
 */
package com.torravan.courier.tasksys.tasks.actions.offline;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** An action that is available offline, taken without network: it waits in the pending-actions queue and is sent once back online. */
@Config(qualifiers = "+h2000dp")
public class TSOfflineActionRequestorTest extends TSModeTest {

    private static final int AVAILABLE = 2, PASSED = 3;

    @Test
    public void anActionTakenOfflineIsSentOnceBackOnline() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.network(false);
        r.tap("Left at door");
        r.tap("Yes");
        host.waitFor("queued", () -> r.rows("pending_actions", "task_ids").containsKey("t-15"));
        // A view with the task_sync id appearing marks the task as waiting to be sent.
        host.waitFor("shown as being sent", () -> !r.all(v -> v.getId() == R.id.task_sync).isEmpty());
        host.settle(500);
        // Half a second spent offline must not change the server status.
        assertEquals(AVAILABLE, r.serverStatus("t-15"));

        // Turning the network back on is expected to drain the queue and send the action without
        // further taps.
        r.network(true);
        host.waitFor("sent", () -> r.serverStatus("t-15") == PASSED);
        host.waitFor("the queue empty", () -> r.rows("pending_actions", "task_ids").isEmpty());
        host.waitFor("the cache updated", () -> r.cachedStatus("t-15") == PASSED);
    }
}
