package com.torravan.courier.tasksys;

import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the task-system tests: the host with its stand-in server, and the robot that works the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class TSModeTest {

    protected Host host;
    protected TSRobot r;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        r = new TSRobot(host);
    }

    @After
    public void tearDown() {
        r.close();
    }
}
