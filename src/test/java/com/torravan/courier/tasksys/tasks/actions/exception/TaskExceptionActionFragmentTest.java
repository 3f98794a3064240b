/*
 * Fails a task from the exception action. A reason is picked, Send stays disabled until the note
 * that reason asks for is typed, and the failed status must then reach both the server and the
 * local cache.
 */
package com.torravan.courier.tasksys.tasks.actions.exception;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The exception action: a reason (and the text it requires) fails the tasks of the card. */
@Config(qualifiers = "+h2000dp")
public class TaskExceptionActionFragmentTest extends TSModeTest {

    private static final int FAILED = 4;

    @Test
    public void aReasonWithItsTextFailsTheTask() {
        r.openPoint(null, "5 Tampines Ave");
        r.tap("Failed");
        host.waitFor("the reasons", () -> r.view(R.id.options_list) != null);
        r.pick(R.id.options_list, "Not at home");
        // Picking this reason alone does not enable Send; the free-text note is also needed.
        assertFalse(r.view(R.id.done).isEnabled());
        android.widget.EditText note = r.view(R.id.user_input);
        note.setText("Rang twice");
        assertTrue(r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("failed on the server", () -> r.serverStatus("t-2") == FAILED);
        host.waitFor("the cache updated", () -> r.cachedStatus("t-2") == FAILED);
    }
}
