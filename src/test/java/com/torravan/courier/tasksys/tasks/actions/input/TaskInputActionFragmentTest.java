package com.torravan.courier.tasksys.tasks.actions.input;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.TSRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 50: the input-text action: the typed text is sent and Send waits for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h2000dp")
public class TaskInputActionFragmentTest {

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
    public void theTypedTextIsSent() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.tap(host.app.getString(R.string.other_actions));
        r.tap("Count");
        host.waitFor("the input page", () -> r.view(R.id.input_text) != null);
        assertFalse(r.view(R.id.done).isEnabled());
        ((android.widget.EditText) r.view(R.id.input_text)).setText("3 boxes");
        assertTrue(r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("counted", () -> r.serverStatus("t-12") == PASSED);
        host.waitFor("the page closed", () -> r.view(R.id.input_text) == null);
    }
}
