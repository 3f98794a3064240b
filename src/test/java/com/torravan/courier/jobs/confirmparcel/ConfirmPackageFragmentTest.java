/*
 * Covers the parcel-confirmation screen that a Pick up action opens from the Assigned tab. The
 * first test taps pickup with parcels unticked and expects an alert with no server change. After
 * confirmAllParcels it expects InProcess on the server and in the cache, an empty pending-action
 * table, the screen closed and a Complete action under In Process. The second test reassigns the
 * job before confirming and expects the pending pickup dropped, the server still Assigned and the
 * row gone. pendingActions reads the app's SQLite file directly to count queued actions.
 */
package com.torravan.courier.jobs.confirmparcel;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfirmPackageFragmentTest extends JobsModeTest {

    @Test
    public void pickupIsSentOnceEveryParcelIsTicked() {
        signIn("alex@example.com", "courier1");
        openTab("Assigned");
        tapAction(row("Q-1003"), "Pick up");
        // The screen counts as open once a view with R.id.pickup exists in the current activity.
        host.waitFor("confirm parcels", () -> host.current().findViewById(R.id.pickup) != null);
        assertTrue(texts(host.current().findViewById(R.id.package_detail_list)).contains("P1"));

        host.current().findViewById(R.id.pickup).performClick();
        assertEquals(host.app.getString(R.string.confirm_parcel_alert), alertMessage());
        // After the alert and a settle the server still reports Assigned, so nothing was sent
        // while parcels were unticked.
        host.settle(500);
        assertEquals("Assigned", serverJob("job-3").optString("state"));

        confirmAllParcels();
        waitForServerState("job-3", "InProcess");
        waitForCachedState("job-3", "InProcess");
        // The pending-action table must be empty once the pickup has been accepted.
        host.waitFor("nothing left pending", () -> pendingActions() == 0);
        host.waitFor("confirm view closed", () -> host.current().findViewById(R.id.pickup) == null);
        openTab("In Process");
        assertTrue(actions(row("Q-1003")).contains("Complete"));
    }

    @Test
    public void aPickupTheServerNoLongerAcceptsLeavesNothingPending() {
        signIn("alex@example.com", "courier1");
        openTab("Assigned");
        tapAction(row("Q-1003"), "Pick up");
        // Meanwhile the dispatcher reassigned the job to Chen.
        dispatcherSets("job-3", "{'driver': {'userId': 'u-3', 'firstName': 'Chen', 'lastName': 'Wong'}}");
        confirmAllParcels();
        // The pickup the server refused must not stay pending, while the server state remains
        // Assigned.
        host.waitFor("the pending pickup dropped", () -> pendingActions() == 0);
        assertEquals("Assigned", serverJob("job-3").optString("state"));
        waitForCachedState("job-3", null);
        host.waitFor("gone from the list", () -> !listed("Q-1003"));
    }

    private int pendingActions() {
        // Opens a separate read-only handle on the app's database file; the cursor is closed by
        // try-with-resources and the database in finally.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                host.app.getDatabasePath("RUCourier.sqlite").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM PendingActionsTable", null)) {
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds even when the table
            // is empty.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
