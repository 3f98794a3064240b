package com.torravan.courier.tasksys.tasks.actions.customprop;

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

/** Job 52: the custom-property action: Send waits for the properties and sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h2000dp")
public class TaskCustomPropertyFragmentTest {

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
    public void theFilledPropertiesAreSent() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.tap(host.app.getString(R.string.other_actions));
        r.tap("Details");
        host.waitFor("the property row", () -> r.view(R.id.property_text) != null);
        assertFalse(r.view(R.id.done).isEnabled());
        ((android.widget.EditText) r.view(R.id.property_text)).setText("SEAL-77");
        assertTrue(r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("details sent", () -> r.serverStatus("t-12") == PASSED);
    }
}
