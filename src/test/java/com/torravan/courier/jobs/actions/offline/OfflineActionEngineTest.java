package com.torravan.courier.jobs.actions.offline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;
import com.torravan.courier.jobs.detail.JobDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pickups taken without network are stored in PendingActionsTable and shown as processing;
 * once the network is back they are sent, and a 409001 answer (the job changed meanwhile) clears
 * the stored action as well.
 */
public class OfflineActionEngineTest extends JobsModeTest {

    @Test
    public void offlinePickupsAreStoredShownAsProcessingAndSentWhenTheNetworkIsBack() throws Exception {
        host.backend.putJob(serverJob("job-3").put("id", "job-23").put("quickReference", "Q-1023"));
        signIn("alex@example.com", "courier1");
        openTab("Assigned");
        row("Q-1023");

        network(false);
        for (String ref : new String[]{"Q-1003", "Q-1023"}) {
            tapAction(row(ref), "Pick up");
            confirmAllParcels();
            host.waitFor(ref + " shown as processing", () -> row(ref).findViewById(R.id.disable_action).isShown());
            assertCovered(row(ref));
        }
        host.waitFor("both pickups stored", () -> pending() == 2);
        // The held job's detail: its rows readable, its buttons under the cover.
        row("Q-1003").performClick();
        View detail = fragment(JobDetailFragment.class).getView();
        host.waitFor("detail shown as processing", () -> detail.findViewById(R.id.disable_action).isShown());
        assertTrue("detail list shown", detail.findViewById(R.id.job_detail_list).getHeight() > 0);
        assertCovered(detail);
        host.current().onBackPressed();
        host.settle(500);
        assertEquals("Assigned", serverJob("job-3").optString("state"));

        // Meanwhile the dispatcher gives job-23 to Chen: its stored pickup no longer applies.
        dispatcherSets("job-23", "{'driver': {'userId': 'u-3', 'firstName': 'Chen', 'lastName': 'Wong'}}");
        network(true);
        waitForServerState("job-3", "InProcess");
        host.waitFor("nothing left pending", () -> pending() == 0);
        assertEquals("Assigned", serverJob("job-23").optString("state"));
        host.waitFor("Q-1003 gone from the Assigned list", () -> !listed("Q-1003"));
    }

    /** The translucent cover lies exactly over the buttons. */
    private static void assertCovered(View holder) {
        View cover = holder.findViewById(R.id.disable_action), buttons = holder.findViewById(R.id.action_layout);
        assertNotNull(cover.getBackground());
        assertTrue("buttons laid out", buttons.getHeight() > 0);
        assertEquals(buttons.getTop(), cover.getTop());
        assertEquals(buttons.getHeight(), cover.getHeight());
    }

    private int pending() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("RUCourier.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM PendingActionsTable", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** As Android does: the active network changes and CONNECTIVITY_CHANGE is broadcast. */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
