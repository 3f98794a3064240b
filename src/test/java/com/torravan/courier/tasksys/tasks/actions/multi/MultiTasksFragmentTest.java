/*
 * Walks a two-step multi action. The first step's Next is tapped once it is enabled, and the
 * second step needs typed input. The final Done sends the steps, after which the task must pass on
 * the server and in the cache.
 */
package com.torravan.courier.tasksys.tasks.actions.multi;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The multi action: its steps page by page, then all sent as one. */
@Config(qualifiers = "+h2000dp")
public class MultiTasksFragmentTest extends TSModeTest {

    private static final int PASSED = 3;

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
        // The same done button is relabelled from Next to Done on the last step.
        assertEquals(host.app.getString(R.string.done), ((android.widget.TextView) r.view(R.id.done)).getText().toString());
        // On the second step it starts disabled and stays so until the field has text.
        assertFalse(r.view(R.id.done).isEnabled());
        ((android.widget.EditText) r.view(R.id.input_text)).setText("S-1234");
        host.waitFor("Done enabled", () -> r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("steps sent", () -> r.serverStatus("t-14") == PASSED);
        host.waitFor("the cache updated", () -> r.cachedStatus("t-14") == PASSED);
    }
}
