/*
 * Exercises the action buttons on task cards at two points of the Tomorrow group. At one point the
 * action asks for parcel selection: the tests cover select-all, a partial selection confirmed
 * first, an empty selection, and a server edit made while the list is open. At the other point,
 * Left at door goes through a yes/no prompt and must leave pending_actions empty. The
 * other-actions dialog must open the chosen action.
 */
package com.torravan.courier.tasksys.tasks.actions.map.courier;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The action framework on the task cards: parcel selection where the action asks for it,
 * the confirm action (through the pending-actions queue where it is available offline) and the other-actions dialog.
 */
@Config(qualifiers = "+h2000dp")
public class CourierTaskActionMapTest extends TSModeTest {

    private static final int PASSED = 3, AVAILABLE = 2;

    @Test
    public void parcelSelectionThenTheActionActsOnTheTickedTasks() {
        r.openPoint("Tomorrow", "20 Kallang Rd");
        r.tap("Handed over");
        r.waitShows("Select all 3 parcels in 3 deliveries");
        r.tap("Select all 3 parcels in 3 deliveries");
        r.tap(R.id.next);
        r.tap("Yes");
        // The one select-all tap covers the three tasks at this stop, so every one of them must
        // pass.
        host.waitFor("the three handed over", () -> r.serverStatus("t-10") == PASSED && r.serverStatus("t-11") == PASSED && r.serverStatus("t-17") == PASSED);
        host.waitFor("the cache updated", () -> r.cachedStatus("t-17") == PASSED);
    }

    /** A task of the stop changes on the server while its parcels are listed: the list stays open and shows the change. */
    @Test
    public void parcelSelectionStaysOpenWhenATaskOfTheStopChanges() throws Exception {
        r.openPoint("Tomorrow", "20 Kallang Rd");
        r.tap("Handed over");
        r.waitShows("Select all 3 parcels in 3 deliveries");

        // The backend edit changes only the quick reference. The new label must show while the
        // selection text stays, which proves the list was refreshed rather than closed.
        host.backend.putTask(host.backend.task("t-10").put("quickReferenceId", "T-10X"));
        r.waitShows("T-10X");
        assertTrue(r.shows("Select all 3 parcels in 3 deliveries"));
    }

    @Test
    public void aPartialSelectionIsConfirmedFirstAndOnlyTheTickedAreActedOn() {
        r.openPoint("Tomorrow", "20 Kallang Rd");
        r.tap("Handed over");
        // Ticking only T-11 leaves the other two tasks unticked, and that is what brings up the
        // partial-selection prompt.
        r.tapIn("T-11", R.id.task_check);
        r.tap(R.id.next);
        r.waitShows(host.app.getString(R.string.partial_parcel_sel_message));
        r.tap(host.app.getString(R.string.yes));
        // Two confirmations follow in order: first the partial-selection prompt, then the action's
        // own yes/no.
        r.tap("Yes");
        host.waitFor("T-11 handed over", () -> r.serverStatus("t-11") == PASSED);
        assertEquals(AVAILABLE, r.serverStatus("t-10"));
        assertEquals(AVAILABLE, r.serverStatus("t-17"));
    }

    @Test
    public void withNoParcelTickedNothingIsSent() {
        r.openPoint("Tomorrow", "20 Kallang Rd");
        r.tap("Handed over");
        // Tapping Next with nothing ticked shows a message and sends nothing.
        r.tap(R.id.next);
        r.waitShows(host.app.getString(R.string.no_parcel_selected));
        assertEquals(AVAILABLE, r.serverStatus("t-10"));
    }

    @Test
    public void confirmGoesThroughThePendingQueueWhereAvailableOffline() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.tap("Left at door");
        // Answering No is expected to send nothing. The test allows 300 ms for any send before it
        // checks the status.
        r.tap("No");
        host.settle(300);
        assertEquals(AVAILABLE, r.serverStatus("t-15"));

        r.tap("Left at door");
        r.tap("Yes");
        host.waitFor("left at the door", () -> r.serverStatus("t-15") == PASSED);
        // The queue is also expected to be empty once the task has passed.
        host.waitFor("the cache updated and the queue empty", () -> r.cachedStatus("t-15") == PASSED && r.rows("pending_actions", "task_ids").isEmpty());
    }

    @Test
    public void otherActionsListTheRestAndOpenTheChosenOne() {
        r.openPoint("Tomorrow", "30 Geylang Rd");
        assertTrue(r.shows("Take photo"));
        r.tap(host.app.getString(R.string.other_actions));
        r.waitShows("Count");
        assertTrue(r.shows("Details"));
        // At most one Take photo button may exist, so the dialog must not repeat the action
        // already shown on the card.
        assertFalse(r.all(v -> v instanceof android.widget.Button && "Take photo".contentEquals(((android.widget.Button) v).getText())).size() > 1);
        r.tap("Details");
        r.waitShows("Fill in the details");
        assertTrue(r.shows("Seal number"));
    }
}
