/*
 * Sets up a courier whose userTabs list is empty in the fake backend, signs in and waits for the
 * fragment tagged EMPTY_DASHBOARD. One test presses refresh while the tabs are still empty, then
 * again after giving the user one tab, and expects the DASHBOARD fragment and a job in that tab.
 * The other expires all sessions first and expects refresh to end on LoginActivity. emptyDashboard
 * creates the host, so each test calls it first and tearDown closes it.
 */
package com.torravan.courier.jobs.dashboard;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A courier without tabs sees the empty dashboard; Reload brings the tabs once the network gives some. */
@RunWith(RobolectricTestRunner.class)
public class EmptyDashboardFragmentTest {
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    private HomeActivity emptyDashboard() throws Exception {
        host = new Host();
        // User u-3 is edited before sign-in, so the first dashboard the app builds has no tabs.
        host.backend.updateUser("u-3", new JSONObject().put("userTabs", new JSONArray()));
        HomeActivity home = (HomeActivity) host.signIn("chen@example.com", "driver3");
        host.waitFor("empty dashboard", () -> home.getSupportFragmentManager().findFragmentByTag("EMPTY_DASHBOARD") != null);
        return home;
    }

    @Test
    public void reloadShowsTheTabsOnceTheCourierHasSome() throws Exception {
        HomeActivity home = emptyDashboard();
        assertTrue(Host.visibleTexts(home).toString(), Host.visibleTexts(home).contains("Dashboard"));

        // Still no tabs on the server: the courier stays on the empty dashboard.
        home.findViewById(R.id.refresh).performClick();
        // The fixed settle lets the reload finish before the check that the empty dashboard is
        // still the one shown.
        host.settle(1500);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("EMPTY_DASHBOARD"));

        // A single tab with title, category and index is enough for the next reload to replace the
        // empty dashboard.
        host.backend.updateUser("u-3", new JSONObject().put("userTabs", new JSONArray()
                .put(new JSONObject().put("title", "Assigned").put("category", "ASSIGNED").put("index", 0))));
        home.findViewById(R.id.refresh).performClick();
        host.waitFor("dashboard", () -> home.getSupportFragmentManager().findFragmentByTag("DASHBOARD") != null);
        host.waitFor("Chen's job in the Assigned tab", () -> Host.visibleTexts(home).contains("Q-1006"));
    }

    @Test
    public void reloadWithAnExpiredSessionLogsOut() throws Exception {
        HomeActivity home = emptyDashboard();
        // Sessions expire only on the server, so the refresh request is the first thing to meet
        // the expiry.
        host.backend.expireSessions();

        home.findViewById(R.id.refresh).performClick();
        host.waitForActivity(LoginActivity.class);
    }
}
