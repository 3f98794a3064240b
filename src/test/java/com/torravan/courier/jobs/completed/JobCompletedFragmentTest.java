/*
 * Tests the drawer's Completed list without the JobsModeTest base. Each test builds its own Host,
 * and signIn stops at the check-in screen without checking in. Extra completed jobs are put
 * straight into host.backend. The list is read by asking the adapter for each row view and taking
 * its tracking_id text. Headers, footers and rows without that id are left out.
 */
package com.torravan.courier.jobs.completed;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.detail.JobDetailFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's Completed list, paged from the server as it scrolls. */
@RunWith(RobolectricTestRunner.class)
public class JobCompletedFragmentTest {
    private Host host;
    private HomeActivity home;

    @After
    public void tearDown() {
        // A test that failed before creating its Host leaves host null, and there is then nothing
        // to close.
        if (host != null) host.close();
    }

    @Test
    public void completedJobsPageInAsTheListScrolls() throws Exception {
        host = new Host();
        // The new jobs reuse job-3's driver object, so they belong to the account that signs in
        // below.
        JSONObject alex = host.backend.job("job-3").getJSONObject("driver");
        // Eleven jobs, D-101 to D-111, are added; together with the two completed seed jobs the
        // server has 13.
        for (int i = 1; i <= 11; i++)
            host.backend.putJob(new JSONObject().put("id", "done-" + i).put("quickReference", "D-" + (100 + i)).put("state", "Completed").put("driver", alex));
        JobCompletedFragment completed = openCompleted();
        // The first page holds 10 of the 13 completed jobs.
        host.waitFor("first page", () -> jobs(completed).size() == 10);

        ListView list = (ListView) completed.getView().findViewById(R.id.job_list);
        // Selecting the last adapter position scrolls to the end of the list, which is what asks
        // for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        host.frames(200);
        // 13 = 11 added jobs + the completed seed jobs Q-1007 and Q-1008, so the second page
        // brings the remaining 3.
        host.waitFor("second page", () -> jobs(completed).size() == 13);
        assertTrue(jobs(completed).toString(), jobs(completed).containsAll(java.util.Arrays.asList("D-101", "D-111", "Q-1007", "Q-1008")));
    }

    @Test
    public void onlyAJobCompletedWithinADayOpensItsDetail() throws Exception {
        host = new Host();
        host.backend.putJob(new JSONObject().put("id", "done-1").put("quickReference", "D-101").put("state", "Completed")
                .put("driver", host.backend.job("job-3").getJSONObject("driver")));
        JobCompletedFragment completed = openCompleted();
        // Three rows: the two completed seed jobs plus D-101, which was added in this test.
        host.waitFor("list", () -> jobs(completed).size() == 3);

        row(completed, "Q-1007").performClick();
        host.settle(300);
        // Tapping the seed job Q-1007 must leave the contents slot without a JobDetailFragment.
        assertFalse(completed.getChildFragmentManager().findFragmentById(R.id.contents) instanceof JobDetailFragment);
        row(completed, "D-101").performClick();
        // Tapping D-101, which was added just before, does open its detail in the contents slot.
        host.waitFor("detail", () -> completed.getChildFragmentManager().findFragmentById(R.id.contents) instanceof JobDetailFragment);
    }

    @Test
    public void syncButtonReloadsTheFirstPage() throws Exception {
        host = new Host();
        JobCompletedFragment completed = openCompleted();
        host.waitFor("list", () -> jobs(completed).size() == 2);
        // The job is added after the first load, so only a reload can make it appear.
        host.backend.putJob(new JSONObject().put("id", "done-1").put("quickReference", "D-101").put("state", "Completed")
                .put("driver", host.backend.job("job-3").getJSONObject("driver")));

        completed.getView().findViewById(R.id.sync).performClick();
        host.waitFor("reloaded", () -> jobs(completed).size() == 3);
        assertTrue(jobs(completed).contains("D-101"));
    }

    @Test
    public void withoutTheServerTheListShowsTheError() throws Exception {
        host = new Host();
        signIn();
        // The backend is stopped after sign-in, so only the Completed list's request fails.
        host.backend.stop();
        drawer("Completed");
        host.waitFor("error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // The failure is shown as an alert titled "Error"; a progress dialog is excluded from the
        // wait, as in the base class.
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private void signIn() {
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // Signing in is considered done once the refresh (check-in) view exists.
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null);
    }

    private JobCompletedFragment openCompleted() {
        signIn();
        drawer("Completed");
        // The fragment counts as open only once it is found by its "COMPLETED" tag and is resumed.
        host.waitFor("completed list", () -> home.getSupportFragmentManager().findFragmentByTag("COMPLETED") != null
                && home.getSupportFragmentManager().findFragmentByTag("COMPLETED").isResumed());
        return (JobCompletedFragment) home.getSupportFragmentManager().findFragmentByTag("COMPLETED");
    }

    /** Taps the drawer row with that title. */
    private void drawer(String title) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Header rows are skipped. Each row is built fresh from the adapter with no recycled view,
        // and then clicked.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (title.equals(((TextView) row.findViewById(R.id.row_text)).getText().toString())) {
                row.performClick();
                host.step();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** The quick references of the jobs the list shows. */
    private static List<String> jobs(JobCompletedFragment f) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) f.getView().findViewById(R.id.job_list);
        ListAdapter adapter = list.getAdapter();
        // Only adapter positions between the header and footer rows are read, and rows without a
        // tracking_id view are ignored.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.tracking_id) != null) out.add(((TextView) row.findViewById(R.id.tracking_id)).getText().toString());
        }
        return out;
    }

    private static View row(JobCompletedFragment f, String quickRef) {
        ListView list = (ListView) f.getView().findViewById(R.id.job_list);
        // Uses the same range as jobs(), and fails with an AssertionError when no row carries that
        // quick reference.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.tracking_id) != null && quickRef.equals(((TextView) row.findViewById(R.id.tracking_id)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + quickRef);
    }
}
