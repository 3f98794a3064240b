package com.torravan.courier.tasksys.tasks.info;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.TSRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Job 45: a task's info pages (detail, parcels, messages) from the local data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1400dp")
public class TSTaskInfoFragmentTest {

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
    public void detailParcelsAndMessagesOfATask() {
        r.home();
        r.tab("To do");
        r.pick(R.id.group_list, "Tomorrow");
        r.tap("20 Kallang Rd");
        r.tap("T-10");
        r.waitShows("Task T-10");
        assertTrue(r.texts().toString(), r.shows("Olivia Tan"));
        assertTrue(r.texts().toString(), r.shows("kim lee"));

        r.pick(R.id.info_list, "PARCELS");
        r.waitShows("Box A");
        r.pick(R.id.info_list, "MESSAGES");
        r.waitShows("Ring the bell twice");
    }
}
