/*
 * Signs in with job-5 removed from the fake backend and reloads from the check-in screen to reach
 * the dashboard. It checks each tab's title and badge text, then opens Assigned and checks that
 * only that tab's jobs show. tabTexts joins every text found in a tab's container into one string
 * per tab. tabView picks the tab's own indicator, so a click lands on the tab rather than on its
 * badge.
 */
package com.torravan.courier.jobs.dashboard;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.readystatesoftware.viewbadger.BadgeView;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.JobListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;

/** The dashboard's tabs, one job list each, with a count badge on every tab. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    /**
     * Created inside the test and closed in tearDown; the null check covers a test that fails
     * before creating it.
     */
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void tabsShowTheirCountsAndTheirJobs() throws Exception {
        host = new Host();
        // The job is removed before sign-in, so the first counts the app loads already lack it.
        host.backend.removeJob("job-5");
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null);
        home.findViewById(R.id.refresh).performClick();
        host.waitFor("dashboard", () -> home.getSupportFragmentManager().findFragmentByTag("DASHBOARD") != null);
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
        TabWidget tabs = (TabWidget) dashboard.getView().findViewById(android.R.id.tabs);

        // Public: two Queue jobs; Queue: no Dispatch job, so no badge; Assigned and In Process: Alex's own.
        host.waitFor("badges", () -> "[Public 02, Queue, Assigned 01, In Process 01]".equals(tabTexts(tabs).toString()));

        // Index 2 is the third tab, Assigned in the order the badge check expects.
        tabView(tabs, 2).performClick();
        host.waitFor("Assigned list", () -> {
            Fragment f = dashboard.getChildFragmentManager().findFragmentByTag("Assigned");
            // The Assigned child must be a resumed JobListFragment showing Q-1003, so the check
            // after the wait sees the list drawn.
            return f instanceof JobListFragment && f.isResumed() && Host.visibleTexts(home).contains("Q-1003");
        });
        // Q-1001 belongs to the Public list, so it must not be among the visible texts while
        // Assigned is shown; the message lists what is visible.
        assertFalse(Host.visibleTexts(home).toString(), Host.visibleTexts(home).contains("Q-1001"));
    }

    /** The tab's own indicator inside the container that holds it and its badge. */
    private static View tabView(TabWidget tabs, int i) {
        // Returns the first child that is not a BadgeView, or the container itself when it has no
        // children or only badges.
        ViewGroup container = (ViewGroup) tabs.getChildTabViewAt(i);
        for (int c = 0; c < container.getChildCount(); c++)
            if (!(container.getChildAt(c) instanceof BadgeView)) return container.getChildAt(c);
        return container;
    }

    /** "title badge" per tab, as a person reads them. */
    private static List<String> tabTexts(TabWidget tabs) {
        // For a tab with title Public and badge 02 the collected texts join as "Public 02"; a tab
        // without a badge yields just its title, as Queue does.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            List<String> texts = new ArrayList<>();
            Host.collect(tabs.getChildTabViewAt(i), texts);
            out.add(String.join(" ", texts));
        }
        return out;
    }
}
