package com.torravan.courier.tasksys.tasks.actions.offline;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.TSRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** An action that is available offline, taken without network: it waits in the pending-actions queue and is sent once back online. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h2000dp")
public class TSOfflineActionRequestorTest {

    private static final int AVAILABLE = 2, PASSED = 3;
    private Host host;
    private TSRobot r;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        r = new TSRobot(host);
    }

    @After
    public void tearDown() {
        r.close();
    }

    @Test
    public void anActionTakenOfflineIsSentOnceBackOnline() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.network(false);
        r.tap("Left at door");
        r.tap("Yes");
        host.waitFor("queued", () -> r.rows("pending_actions", "task_ids").containsKey("t-15"));
        host.waitFor("shown as being sent", () -> !r.all(v -> v.getId() == R.id.task_sync).isEmpty());
        host.settle(500);
        assertEquals(AVAILABLE, r.serverStatus("t-15"));

        r.network(true);
        host.waitFor("sent", () -> r.serverStatus("t-15") == PASSED);
        host.waitFor("the queue empty", () -> r.rows("pending_actions", "task_ids").isEmpty());
        host.waitFor("the cache updated", () -> r.cachedStatus("t-15") == PASSED);
    }
}
