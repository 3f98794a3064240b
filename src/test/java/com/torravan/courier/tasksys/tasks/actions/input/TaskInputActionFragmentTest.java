/*
 * Opens Count from the other actions, types a value and sends it. The test expects the passed
 * status on the server and the input page to close afterwards.
 */
package com.torravan.courier.tasksys.tasks.actions.input;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input-text action: the typed text is sent and Send waits for it. */
@Config(qualifiers = "+h2000dp")
public class TaskInputActionFragmentTest extends TSModeTest {

    private static final int PASSED = 3;

    @Test
    public void theTypedTextIsSent() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.tap(host.app.getString(R.string.other_actions));
        r.tap("Count");
        host.waitFor("the input page", () -> r.view(R.id.input_text) != null);
        // Send is disabled while the field is empty, and setting its text enables it.
        assertFalse(r.view(R.id.done).isEnabled());
        ((android.widget.EditText) r.view(R.id.input_text)).setText("3 boxes");
        assertTrue(r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("counted", () -> r.serverStatus("t-12") == PASSED);
        // The input field disappearing is how the page's closing is detected.
        host.waitFor("the page closed", () -> r.view(R.id.input_text) == null);
    }
}
