/*
 * Opens the other-actions list at a point and chooses Details. Send must stay disabled until the
 * property field has text, and the task must then reach the passed status on the server.
 */
package com.torravan.courier.tasksys.tasks.actions.customprop;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The custom-property action: Send waits for the properties and sends them. */
@Config(qualifiers = "+h2000dp")
public class TaskCustomPropertyFragmentTest extends TSModeTest {

    private static final int PASSED = 3;

    @Test
    public void theFilledPropertiesAreSent() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.tap(host.app.getString(R.string.other_actions));
        r.tap("Details");
        host.waitFor("the property row", () -> r.view(R.id.property_text) != null);
        // Send starts disabled while the property field is empty, and setting its text must enable
        // it.
        assertFalse(r.view(R.id.done).isEnabled());
        ((android.widget.EditText) r.view(R.id.property_text)).setText("SEAL-77");
        assertTrue(r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("details sent", () -> r.serverStatus("t-12") == PASSED);
    }
}
