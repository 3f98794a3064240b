/*
 * Each test builds a Host, changes the backend's jobs or user, and goes through checkIn to a tab's
 * JobListFragment. It then reads the screen through rows and the app's job cache through
 * cachedJobs. pull fakes a pull-down gesture with touch events on the window of the shared home
 * activity, so checkIn must have set home first. The tests cover grouping by pickup day and by
 * driver, refresh after server changes, a failed refresh, a relaunch, and a courier checked out in
 * the meantime.
 */
package com.torravan.courier.jobs;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torravan.common.context.StaticContext;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.signalR.SignalRManager;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.context.DBContextManager;
import com.torravan.courier.database.JobsCacheTable;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.dashboard.DashboardFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job list synced from the server into RUCourier.sqlite, grouped, refreshed by a pull. */
@RunWith(RobolectricTestRunner.class)
public class JobListFragmentTest {
    private Host host;
    private HomeActivity home;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void syncStoresTheJobsAndGroupsThemByPickupDay() throws Exception {
        host = new Host();
        // Two days ahead, the new job falls into a second pickup-day group after today's.
        Instant later = Instant.now().plus(2, ChronoUnit.DAYS);
        host.backend.putJob(new JSONObject().put("id", "job-9").put("quickReference", "Q-1009").put("state", "Queue")
                .put("pickupCalculatedSchedule", new JSONObject().put("from", later.toString()).put("to", later.plus(2, ChronoUnit.HOURS).toString())));
        JobListFragment list = checkIn("Public");

        // cachedJobIds is sorted through a TreeSet, so this match does not depend on the row order
        // in the database.
        host.waitFor("jobs in RUCourier.sqlite", () -> "[job-1, job-2, job-3, job-4, job-5, job-9]".equals(cachedJobIds().toString()));
        String today = Utils.formattedDateStringWithoutTime(new Date());
        String day = Utils.formattedDateStringWithoutTime(Date.from(later));
        // Expected shape: a "[day count]" header and then that day's references. Today holds
        // Q-1001 and Q-1002, and the later day holds only Q-1009.
        assertEquals("[[" + today + " 2], Q-1001, Q-1002, [" + day + " 1], Q-1009]", rows(list).toString());
    }

    @Test
    public void assignedTabGroupsByDriverOnceAJobIsSubcontracted() throws Exception {
        host = new Host();
        // The new job reuses job-3's driver object, so both jobs have the same driver. The
        // External relationship and the courier entry are what place the new job in a group named
        // after the courier.
        JSONObject alex = host.backend.job("job-3").getJSONObject("driver");
        host.backend.putJob(new JSONObject().put("id", "job-10").put("quickReference", "Q-1010").put("state", "Assigned").put("driver", alex)
                .put("userNetworkRelationship", "External")
                .put("courier", new JSONObject().put("courierId", "net-9").put("name", "Partner Express").put("contactNumber", "+65 6000 0009")));
        JobListFragment list = checkIn("Assigned");

        // Both group orders are accepted, since the test does not fix which group comes first.
        host.waitFor("groups by driver", () -> rows(list).toString().equals("[[Alex Lim 1], Q-1003, [Partner Express 1], Q-1010]")
                || rows(list).toString().equals("[[Partner Express 1], Q-1010, [Alex Lim 1], Q-1003]"));
    }

    @Test
    public void pullToRefreshBringsTheServersChanges() throws Exception {
        host = new Host();
        JobListFragment list = checkIn("Public");
        host.waitFor("Public list", () -> rows(list).contains("Q-1002"));
        // No realtime link: only the pull tells the app of the change.
        SignalRManager.getInstance().stop();
        host.backend.removeJob("job-2");
        // job-1 is read, its serviceName changed, and put back, so the refresh must pick up an
        // edit as well as a removal.
        host.backend.putJob(host.backend.job("job-1").put("serviceName", "Next Day"));

        pull(list);
        host.waitFor("job-2 gone from the list", () -> !rows(list).contains("Q-1002"));
        host.waitFor("job-2 gone from RUCourier.sqlite", () -> !cachedJobIds().contains("job-2"));
        host.waitFor("job-1 changed in RUCourier.sqlite", () -> cachedJobs().stream().anyMatch(j -> j.id.equals("job-1") && j.serviceName.equals("Next Day")));
        // The refresh indicator must also switch off once the pull has finished.
        host.waitFor("refresh indicator off", () -> !((SwipeRefreshLayout) list.getView().findViewById(R.id.list_refresh)).isRefreshing());
        assertTrue(rows(list).contains("Q-1001"));
    }

    @Test
    public void failedRefreshShowsTheErrorAndKeepsTheJobs() throws Exception {
        host = new Host();
        JobListFragment list = checkIn("Public");
        host.waitFor("Public list", () -> rows(list).contains("Q-1002"));
        // With the backend stopped, the pull's request fails.
        host.backend.stop();

        pull(list);
        host.waitFor("error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(alert).getTitle().toString());
        // The jobs shown before the failure must still be listed after the error, and the
        // indicator must be off.
        assertTrue(rows(list).contains("Q-1002"));
        assertFalse(((SwipeRefreshLayout) list.getView().findViewById(R.id.list_refresh)).isRefreshing());
    }

    @Test
    public void reopenedAppShowsTheStoredJobsThenRefreshesThem() throws Exception {
        host = new Host();
        checkIn("Public");
        host.waitFor("stored jobs", () -> cachedJobIds().contains("job-2"));
        home.onBackPressed();
        // Pressing back on home should leave the app, so the wait ends when no activity is current
        // or the current one is finishing.
        host.waitFor("app left", () -> host.current() == null || host.current().isFinishing());
        // job-2 is removed only after the app has been left, so the relaunch starts with a cache
        // that still holds it.
        host.backend.removeJob("job-2");

        host.launch();
        HomeActivity again = host.waitForActivity(HomeActivity.class);
        assertTrue(again != home);
        home = again;
        // The dashboard and tab are looked up again on each check, because the new activity builds
        // them after launch.
        host.waitFor("Public list", () -> {
            DashboardFragment d = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
            JobListFragment f = d == null ? null : (JobListFragment) d.getChildFragmentManager().findFragmentByTag("Public");
            return f != null && f.isResumed() && rows(f).contains("Q-1001") && !rows(f).contains("Q-1002");
        });
        host.waitFor("job-2 gone from RUCourier.sqlite", () -> !cachedJobIds().contains("job-2"));
    }

    @Test
    public void aCourierCheckedOutMeanwhileIsSentBackToCheckIn() throws Exception {
        host = new Host();
        JobListFragment list = checkIn("Public");
        // The user is marked checked out on the server after the courier has checked in in the
        // app.
        host.backend.updateUser("u-1", new JSONObject().put("checkedOut", true));
        // Back from the background, the app reads the courier's record again.
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Runs the whole background-and-return cycle on the same activity instance rather than
        // creating a new one.
        ins.callActivityOnPause(home);
        ins.callActivityOnStop(home);
        ins.callActivityOnRestart(home);
        ins.callActivityOnStart(home);
        ins.callActivityOnResume(home);
        host.waitFor("record read", () -> StaticContext.getLoggedInUserDetail().checkedOut);

        // The return itself may already have led to check-in; otherwise the next refresh does.
        if (list.getView() != null) pull(list);
        host.waitFor("check-in screen", () -> home.getSupportFragmentManager().findFragmentByTag("CHECK_IN_OUT") != null);
    }

    /** Alex signs in, checks in and opens the tab with that title. */
    private JobListFragment checkIn(String tab) throws Exception {
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null);
        home.findViewById(R.id.refresh).performClick();
        host.waitFor("dashboard", () -> home.getSupportFragmentManager().findFragmentByTag("DASHBOARD") != null);
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
        TabHost tabHost = (TabHost) dashboard.getView().findViewById(android.R.id.tabhost);
        // The tab is selected again on each check until its tag is current. It counts as open once
        // its fragment is resumed and shows at least one row.
        host.waitFor("tab " + tab, () -> {
            if (!tab.equals(tabHost.getCurrentTabTag())) tabHost.setCurrentTabByTag(tab);
            JobListFragment f = (JobListFragment) dashboard.getChildFragmentManager().findFragmentByTag(tab);
            return f != null && f.isResumed() && !rows(f).isEmpty();
        });
        return (JobListFragment) dashboard.getChildFragmentManager().findFragmentByTag(tab);
    }

    /** The list as a person scrolls through it: "[group count]" headers and each job's quick reference. */
    private static List<String> rows(JobListFragment f) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) f.getView().findViewById(R.id.job_list);
        ListAdapter adapter = list.getAdapter();
        // Starts after the list's header views, whose positions the adapter counts too. A null
        // adapter yields an empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.header_text);
            // A row without header_text is read as a job row through its quick_ref text.
            if (header == null) {
                out.add(((TextView) row.findViewById(R.id.quick_ref)).getText().toString());
                continue;
            }
            // Pickup-time groups count in header_value, driver groups in group_item_count.
            TextView count = (TextView) row.findViewById(row.findViewById(R.id.header_value) != null ? R.id.header_value : R.id.group_item_count);
            out.add("[" + header.getText() + " " + count.getText() + "]");
        }
        return out;
    }

    /** A person scrolls the list to its top and pulls it down. */
    private void pull(JobListFragment f) {
        ListView list = (ListView) f.getView().findViewById(R.id.job_list);
        // Scrolls to the first row first, because a SwipeRefreshLayout starts a refresh only when
        // its child cannot scroll further up.
        list.setSelection(0);
        host.step();
        View decor = home.getWindow().getDecorView();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Touches the middle of the list's width, 5 pixels below its top, in window coordinates to
        // match the decor view's dispatch.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 5;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 40 pixels and 20 ms apart, drag the finger 400 pixels down over 200 ms. The
        // finger is lifted at 240 ms at the same 400-pixel offset.
        for (int i = 1; i <= 10; i++)
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, y + 400, 0));
        host.frames(600);
    }

    /** The job ids in the app's job cache table, read through its own DB classes. */
    private static List<String> cachedJobIds() {
        TreeSet<String> ids = new TreeSet<>();
        for (AJobResponse job : cachedJobs()) ids.add(job.id);
        return new ArrayList<>(ids);
    }

    /**
     * The database read reports its rows through a callback, so a latch waits for it for up to 5
     * seconds. The await's result is not checked, so a read that takes longer returns whatever has
     * been collected so far.
     */
    private static List<AJobResponse> cachedJobs() {
        List<AJobResponse> jobs = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        JobsCacheTable table = new JobsCacheTable();
        DBContextManager.getContext().getData(table.getTableName(), null, c -> {
            jobs.addAll(table.getProcessedData(c, null));
            done.countDown();
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return jobs;
    }
}
