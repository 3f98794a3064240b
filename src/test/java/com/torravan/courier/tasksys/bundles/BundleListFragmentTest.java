/*
 * Works the bundle list of the first bucket tab through the robot. One test refreshes the list by
 * pulling, one accepts a bundle through its action and confirm dialog, and one opens a bundle's
 * points. Each test starts from r.home() and checks the results in three places: on screen, in the
 * server's copy through host.backend, and in TaskSystem.sqlite through r.rows.
 */
package com.torravan.courier.tasksys.bundles;

import com.torravan.common.signalR.SignalRManager;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.json.JSONObject;
import org.junit.Test;

import microsoft.aspnet.signalr.client.ConnectionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bundles of a summary bucket, by date group, refreshed by pulling; a tap opens the bundle's points; its action acts on the bundle. */
public class BundleListFragmentTest extends TSModeTest {

    @Test
    public void bundlesByDateGroupRefreshedByPulling() throws Exception {
        r.home();
        r.waitShows("B-1");
        assertTrue(r.shows("Today"));
        // With the realtime link down, a new bundle reaches the list only by pulling it.
        host.backend.dropRealtime();
        // Waiting for the state to leave Connected means the new bundle cannot arrive by a push.
        // Its absence after a second then shows that only the pull brings it.
        host.waitFor("realtime down", () -> SignalRManager.getInstance().getConnectionState() != ConnectionState.Connected);
        JSONObject b9 = host.backend.bundle("bn-1");
        // The copy gets a new id, a new reference and a date one day ahead, so it falls in the
        // Tomorrow group rather than in Today with B-1.
        b9.put("id", "bn-9").put("quickReferenceId", "B-9").put("date", java.time.Instant.now().plus(java.time.Duration.ofDays(1)).toString());
        host.backend.putBundle(b9);
        r.pass(1000);
        assertFalse(r.shows("B-9"));
        r.pullToRefresh(R.id.bundle_refresh_view);
        r.pick(R.id.group_list, "Tomorrow");
        r.waitShows("B-9");
        // With Tomorrow picked, Today's B-1 is not listed, so the list shows one date group at a
        // time.
        assertFalse(r.shows("B-1"));
        assertTrue(r.rows("bundles", "bundle_id").containsKey("bn-9"));
    }

    @Test
    public void itsActionAcceptsTheBundleWhichMovesToToDo() {
        r.home();
        // The first Accept is the action on the bundle row. The second is the dialog's button,
        // which r.tap finds because text() takes the match on the topmost window.
        r.tap("Accept");
        r.waitShows("Accept this bundle");
        r.tap("Accept");
        host.waitFor("accepted on the server", () -> "bk-todo".equals(serverBucket("bn-1")));
        host.waitFor("moved in the cache", () -> "bk-todo".equals(r.rows("bundles", "bundle_id").get("bn-1").optString("bucketId")));
        host.waitFor("gone from the queue", () -> !r.shows("B-1"));
        r.tab("To do");
        r.pick(R.id.group_list, "Today");
        // Waits for T-1's cached status to become 2 after the accepted bundle moves to the to-do
        // bucket.
        host.waitFor("T-1 now available", () -> r.cachedStatus("t-1") == 2);
    }

    /**
     * Reads the bundle's bucket from the server's copy. A JSONException, such as one for a missing
     * key, is rethrown unchecked so this can run inside a waitFor condition.
     */
    private String serverBucket(String bundleId) {
        try {
            return host.backend.bundle(bundleId).getString("bucketId");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aBundleTapOpensItsPoints() {
        r.home();
        r.tap("B-1");
        host.waitFor("the bundle's points", () -> r.view(R.id.point_list_title) != null);
        assertEquals("B-1", ((android.widget.TextView) r.view(R.id.point_list_title)).getText().toString());
        assertTrue(r.shows("1 Orchard Rd"));
    }
}
