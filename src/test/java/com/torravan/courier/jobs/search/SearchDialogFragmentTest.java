/*
 * Tests the search dialog opened from a job list's search header and from the Completed list. Each
 * test builds its own Host and signs in. It finds the fragment by its "SEARCH" tag, types queries
 * into the SearchView, and reads back the status label and the tracking ids the result adapter
 * renders. The segment narrows results to one tab. A Completed search hides the segment and opens
 * the detail only for the recent job.
 */
package com.torravan.courier.jobs.search;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.JobListFragment;
import com.torravan.courier.jobs.dashboard.DashboardFragment;
import com.torravan.courier.jobs.detail.JobDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Searching the courier's jobs from the list's search header. */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogFragmentTest {
    private Host host;
    private HomeActivity home;

    @After
    public void tearDown() {
        // Null when a test failed before it created the host.
        if (host != null) host.close();
    }

    @Test
    public void searchFindsJobsNarrowsToTheTabAndOpensTheDetail() throws Exception {
        SearchDialogFragment search = openSearch();
        View root = search.getView();

        // "Tampines" matches five jobs across all tabs. The second segment keeps only the Public
        // tab's two, Q-1001 and Q-1002.
        type(search, "Tampines");
        host.waitFor("all jobs found", () -> status(root).equals("5 results found"));
        ((ViewGroup) root.findViewById(R.id.segmented)).getChildAt(1).performClick();
        host.waitFor("Public jobs only", () -> status(root).equals("2 results found"));
        assertEquals("[Q-1001, Q-1002]", results(root).toString());

        // A tracking id narrows to a single row, and the status then uses the singular "result".
        type(search, "Q-1002");
        host.waitFor("one job", () -> status(root).equals("1 result found"));
        ListView list = (ListView) root.findViewById(R.id.search_list);
        // The row view is built from the adapter and clicked directly, so it must carry its own
        // click listener to open the detail.
        list.getAdapter().getView(0, null, list).performClick();
        // The detail opens inside the search fragment's own contents container, not on the home
        // screen.
        host.waitFor("job detail", () -> search.getChildFragmentManager().findFragmentById(R.id.contents) instanceof JobDetailFragment);
        assertEquals("job-2", ((JobDetailFragment) search.getChildFragmentManager().findFragmentById(R.id.contents)).job.id);
    }

    @Test
    public void blankAndUnmatchedTextFindNothing() throws Exception {
        SearchDialogFragment search = openSearch();
        View root = search.getView();

        // Whitespace-only text counts as a query that matches nothing. Only a truly empty query
        // brings back the "Type to search" hint.
        type(search, "   ");
        host.waitFor("blank text matches no job", () -> status(root).equals("No jobs found"));
        assertEquals(0, results(root).size());
        type(search, "Nowhere Street");
        host.waitFor("nothing found", () -> status(root).equals("No jobs found"));
        assertEquals(0, results(root).size());
        type(search, "");
        host.waitFor("hint again", () -> status(root).equals("Type to search"));
    }

    @Test
    public void completedJobsSearchHasNoTabChoiceAndOpensOnlyRecentJobs() throws Exception {
        host = new Host();
        // The completed job copies job-3's driver object so that it appears in this courier's
        // Completed list.
        host.backend.putJob(new org.json.JSONObject().put("id", "done-1").put("quickReference", "D-101").put("state", "Completed")
                .put("driver", host.backend.job("job-3").getJSONObject("driver")));
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.waitFor("home", () -> home.findViewById(R.id.refresh) != null);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Starts after the header views, whose positions the adapter also counts. Header rows
        // carry no row_text view.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if ("Completed".equals(((TextView) row.findViewById(R.id.row_text)).getText().toString())) row.performClick();
        }
        host.waitFor("completed list", () -> home.getSupportFragmentManager().findFragmentByTag("COMPLETED") != null
                && Host.visibleTexts(home).contains("D-101"));
        ListView completed = (ListView) home.getSupportFragmentManager().findFragmentByTag("COMPLETED").getView().findViewById(R.id.job_list);
        // setSelection and a step lay out the first row before getChildAt(0) is read. Child 0 is
        // the search header that opens the SEARCH fragment.
        completed.setSelection(0);
        host.step();
        completed.getChildAt(0).performClick();
        host.waitFor("search screen", () -> home.getSupportFragmentManager().findFragmentByTag("SEARCH") != null
                && home.getSupportFragmentManager().findFragmentByTag("SEARCH").isResumed());
        SearchDialogFragment search = (SearchDialogFragment) home.getSupportFragmentManager().findFragmentByTag("SEARCH");
        View root = search.getView();
        assertEquals(View.GONE, root.findViewById(R.id.segmented).getVisibility());

        // "Q-100" matches two older jobs. Their rows hide the accessor view, and tapping one
        // leaves the contents container empty.
        type(search, "Q-100");
        host.waitFor("old jobs found", () -> status(root).equals("2 results found"));
        ListView list = (ListView) root.findViewById(R.id.search_list);
        View old = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, old.findViewById(R.id.accessor).getVisibility());
        old.performClick();
        host.settle(300);
        assertEquals(null, search.getChildFragmentManager().findFragmentById(R.id.contents));

        // The seeded completed job D-101 counts as recent, so tapping it does open a detail.
        type(search, "D-101");
        host.waitFor("recent job found", () -> status(root).equals("1 result found"));
        list.getAdapter().getView(0, null, list).performClick();
        host.waitFor("job detail", () -> search.getChildFragmentManager().findFragmentById(R.id.contents) instanceof JobDetailFragment);
    }

    /** Alex checks in and taps the search header of the Public list. */
    private SearchDialogFragment openSearch() throws Exception {
        host = new Host();
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null);
        home.findViewById(R.id.refresh).performClick();
        // Waits until the Public child fragment exists, is resumed and has drawn Q-1001. Otherwise
        // row 0 might not yet exist when it is clicked.
        host.waitFor("Public list", () -> {
            DashboardFragment d = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
            JobListFragment f = d == null ? null : (JobListFragment) d.getChildFragmentManager().findFragmentByTag("Public");
            return f != null && f.isResumed() && Host.visibleTexts(home).contains("Q-1001");
        });
        DashboardFragment d = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
        JobListFragment list = (JobListFragment) d.getChildFragmentManager().findFragmentByTag("Public");
        ListView jobs = (ListView) list.getView().findViewById(R.id.job_list);
        jobs.setSelection(0);
        host.step();
        jobs.getChildAt(0).performClick();
        host.waitFor("search screen", () -> home.getSupportFragmentManager().findFragmentByTag("SEARCH") != null
                && home.getSupportFragmentManager().findFragmentByTag("SEARCH").isResumed());
        return (SearchDialogFragment) home.getSupportFragmentManager().findFragmentByTag("SEARCH");
    }

    /**
     * setQuery with submit false changes the text as typing does, so only the dialog's text-change
     * handling runs.
     */
    private void type(SearchDialogFragment search, String text) {
        ((SearchView) search.getView().findViewById(R.id.srch_view)).setQuery(text, false);
    }

    private static String status(View root) {
        return ((TextView) root.findViewById(R.id.search_status_lbl)).getText().toString();
    }

    /**
     * Builds a fresh view for every adapter position, in adapter order, so rows that are off
     * screen are counted too.
     */
    private static List<String> results(View root) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) root.findViewById(R.id.search_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tracking_id)).getText().toString());
        return out;
    }
}
