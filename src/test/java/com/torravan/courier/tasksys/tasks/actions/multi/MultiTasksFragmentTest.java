package com.torravan.courier.tasksys.tasks.actions.multi;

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
import static org.junit.Assert.assertFalse;

/** Job 54: the multi action: its steps page by page, then all sent as one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h2000dp")
public class MultiTasksFragmentTest {

    private static final int PASSED = 3;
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
    public void theStepsAreDoneInTurnThenSentAsOne() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.tap("Do steps");
        r.waitShows("Seal is intact");
        r.waitShows(host.app.getString(R.string.next));
        host.waitFor("Next enabled", () -> r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        r.pass(500);
        host.waitFor("the second step", () -> r.view(R.id.input_text) != null);
        assertEquals(host.app.getString(R.string.done), ((android.widget.TextView) r.view(R.id.done)).getText().toString());
        assertFalse(r.view(R.id.done).isEnabled());
        ((android.widget.EditText) r.view(R.id.input_text)).setText("S-1234");
        host.waitFor("Done enabled", () -> r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("steps sent", () -> r.serverStatus("t-14") == PASSED);
        host.waitFor("the cache updated", () -> r.cachedStatus("t-14") == PASSED);
    }
}
