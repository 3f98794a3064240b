/*
 * Exercises filtering of the Public job list from three entry points: the filter dialog opened by
 * the sync button, a tap on the first group header, and applying the dialog with nothing ticked.
 * Filter mode shows when the first segmented button reads Filter instead of Public, and the
 * settings button returns to the normal list. List and dialog are read as text snapshots: rows
 * gives headers as "[name value]" and jobs by quick reference, groups gives "name count" with "
 * [x]" when ticked. Each expectation is therefore a single string comparison.
 */
package com.torravan.courier.jobs.filter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.JobListFragment;
import com.torravan.courier.jobs.dashboard.DashboardFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Filtering and grouping the job list (filter dialog, group header tap, Back). */
@RunWith(RobolectricTestRunner.class)
public class JobFilterDialogTest {
    /**
     * Created by publicList for each test and closed in tearDown.
     */
    private Host host;
    private HomeActivity home;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void filterByServiceShowsOnlyThoseJobsUntilBack() throws Exception {
        JobListFragment list = publicList();
        list.getView().findViewById(R.id.sync).performClick();
        // The dialog can appear before its groups load, so the wait also needs a non-empty group
        // list.
        host.waitFor("filter dialog", () -> ShadowDialog.getLatestDialog() instanceof JobFilterDialog && !groups(ShadowDialog.getLatestDialog()).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each service group counts one job before anything is ticked.
        host.waitFor("groups", () -> groups(dialog).contains("Express 1 job") && groups(dialog).contains("Same Day 1 job"));

        row(dialog, "Express").performClick();
        // Clicking the Express row ticks its check box, which the snapshot shows as " [x]".
        host.waitFor("Express ticked", () -> groups(dialog).contains("Express 1 job [x]"));
        dialog.findViewById(R.id.done).performClick();
        // Only Q-1002 stays, and the Today header now counts 1 instead of 2.
        host.waitFor("filtered list", () -> rows(list).toString().equals("[[Today 1], Q-1002]"));
        assertEquals("Filter", title(list));

        // The settings button leaves filter mode: both jobs return under Today 2 and the title
        // goes back to Public.
        list.getView().findViewById(R.id.settings).performClick();
        host.waitFor("whole list again", () -> rows(list).toString().equals("[[Today 2], Q-1001, Q-1002]"));
        assertEquals("Public", title(list));
    }

    @Test
    public void tappingAGroupHeaderFiltersByThatGroup() throws Exception {
        JobListFragment list = publicList();
        ListView jobs = (ListView) list.getView().findViewById(R.id.job_list);
        // Position getHeaderViewsCount() is the first row after the list's header views, the Today
        // group header, and clicking it filters by that group.
        jobs.getAdapter().getView(jobs.getHeaderViewsCount(), null, jobs).performClick();
        host.waitFor("filter mode", () -> "Filter".equals(title(list)));
        // Filtering by the only group keeps both jobs, so only the title changes.
        assertEquals("[[Today 2], Q-1001, Q-1002]", rows(list).toString());

        list.getView().findViewById(R.id.settings).performClick();
        host.waitFor("normal mode", () -> "Public".equals(title(list)));
    }

    @Test
    public void applyingWithNothingTickedLeavesFilterMode() throws Exception {
        JobListFragment list = publicList();
        ListView jobs = (ListView) list.getView().findViewById(R.id.job_list);
        jobs.getAdapter().getView(jobs.getHeaderViewsCount(), null, jobs).performClick();
        host.waitFor("filter mode", () -> "Filter".equals(title(list)));

        list.getView().findViewById(R.id.sync).performClick();
        // Opened from filter mode, the dialog starts with the Today group already ticked.
        host.waitFor("filter dialog", () -> ShadowDialog.getLatestDialog() instanceof JobFilterDialog && groups(ShadowDialog.getLatestDialog()).contains("Today 2 jobs [x]"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        host.waitFor("deselect enabled", () -> dialog.findViewById(R.id.deselect_btn).isEnabled());
        dialog.findViewById(R.id.deselect_btn).performClick();
        // With every box cleared, Done leaves filter mode rather than showing a filtered list.
        host.waitFor("nothing ticked", () -> groups(dialog).stream().noneMatch(g -> g.endsWith("[x]")));
        dialog.findViewById(R.id.done).performClick();
        host.waitFor("normal mode", () -> "Public".equals(title(list)));
    }

    private JobListFragment publicList() throws Exception {
        // Each test builds its own Host here, so publicList must run before any other step.
        host = new Host();
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null);
        home.findViewById(R.id.refresh).performClick();
        host.waitFor("Public list", () -> {
            DashboardFragment d = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
            JobListFragment f = d == null ? null : (JobListFragment) d.getChildFragmentManager().findFragmentByTag("Public");
            // Waiting for Q-1002 among the rows means the adapter holds data before a test takes
            // its first snapshot.
            return f != null && f.isResumed() && rows(f).contains("Q-1002");
        });
        DashboardFragment d = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
        return (JobListFragment) d.getChildFragmentManager().findFragmentByTag("Public");
    }

    private static String title(JobListFragment list) {
        // The first child of the segmented group is read as a Button; its text is Public or Filter
        // in these tests.
        return ((Button) ((ViewGroup) list.getView().findViewById(R.id.segmented)).getChildAt(0)).getText().toString();
    }

    /** The dialog's rows: group names with their counts, "[x]" when ticked. */
    private static List<String> groups(Dialog dialog) {
        // A dialog with no filter_list or no adapter yet gives an empty list, which the dialog
        // waits rely on; an unticked group Express with count text "1 job" reads "Express 1 job".
        List<String> out = new ArrayList<>();
        ListView list = (ListView) dialog.findViewById(R.id.filter_list);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Rows without a group_name view are skipped.
            if (row.findViewById(R.id.group_name) == null) continue;
            out.add(((TextView) row.findViewById(R.id.group_name)).getText() + " " + ((TextView) row.findViewById(R.id.group_jobs_count)).getText()
                    + (((android.widget.CheckBox) row.findViewById(R.id.group_check)).isChecked() ? " [x]" : ""));
        }
        return out;
    }

    private static View row(Dialog dialog, String name) {
        // Matches the group name exactly, unlike the prefix match used for detail rows, and fails
        // with the current groups listed.
        ListView list = (ListView) dialog.findViewById(R.id.filter_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.group_name) != null && ((TextView) row.findViewById(R.id.group_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no group " + name + " in " + groups(dialog));
    }

    private static List<String> rows(JobListFragment f) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) f.getView().findViewById(R.id.job_list);
        ListAdapter adapter = list.getAdapter();
        // Starts after the header views; a row with header_text becomes "[Today 2]" from its
        // header_text and header_value, any other row gives its quick_ref text, and a null adapter
        // gives an empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.header_text);
            out.add(header != null ? "[" + header.getText() + " " + ((TextView) row.findViewById(R.id.header_value)).getText() + "]"
                    : ((TextView) row.findViewById(R.id.quick_ref)).getText().toString());
        }
        return out;
    }
}
