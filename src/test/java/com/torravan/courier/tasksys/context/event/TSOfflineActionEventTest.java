package com.torravan.courier.tasksys.context.event;

import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.TSRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A queued action whose response lists a failed task: the rest is done, the failed task stays queued. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h2000dp")
public class TSOfflineActionEventTest {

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
    public void aTaskTheServerFailsStaysQueued() {
        r.openPoint(null, "5 Tampines Ave");
        r.tap("Delivered");
        r.tap("Confirm");
        host.waitFor("T-2 delivered", () -> r.serverStatus("t-2") == PASSED);
        host.waitFor("T-3 alone left in the queue", () -> r.rows("pending_actions", "task_ids").keySet().equals(java.util.Collections.singleton("t-3")));
        assertEquals(AVAILABLE, r.serverStatus("t-3"));
        host.waitFor("the cache updated", () -> r.cachedStatus("t-2") == PASSED);
        assertEquals(AVAILABLE, r.cachedStatus("t-3"));
    }
}
