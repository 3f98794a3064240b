/*
 * Opens the rating action at a point. Choosing a rating must enable Send and show the rating icon.
 * Tapping Send must leave the task's server status unchanged and the rating options still on
 * screen.
 */
package com.torravan.courier.tasksys.tasks.actions.custsatisfact;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The customer-satisfaction action as far as its code goes: a rating enables Send, and Send sends nothing. */
@Config(qualifiers = "+h2000dp")
public class TaskCSActionFragmentTest extends TSModeTest {

    private static final int AVAILABLE = 2;

    @Test
    public void aRatingEnablesSendWhichSendsNothing() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.tap("Rate");
        r.waitShows("Excellent");
        assertTrue(r.shows("Call me back"));
        assertFalse(r.view(R.id.done).isEnabled());
        r.tapIn("Excellent", R.id.rating_button);
        host.step();
        assertTrue(r.view(R.id.done).isEnabled());
        assertTrue(r.view(R.id.rating_icon).isShown());
        r.tap(R.id.done);
        // There is no change to wait for, so the test lets 500 ms pass and then expects the status
        // to still be the available one.
        host.settle(500);
        assertEquals(AVAILABLE, r.serverStatus("t-13"));
        assertTrue(r.shows("Excellent"));
    }
}
