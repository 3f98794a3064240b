/*
 * Signs a courier in, reloads to the Public list and opens a job's detail by tapping its row. The
 * first test checks the detail's rows, the dial intent from the pickup contact and the parcel
 * view. The second has a second client boost the job through direct HTTP calls to the fake
 * backend, then checks the activity-log entry and its maps intent. The third stops the backend and
 * checks the error alert and the job's unset looked flags. Detail rows are compared as their
 * visible texts joined with " | ", which row and rows both build through Host.collect. The helpers
 * share the host and home fields, so a Host must exist before publicList runs.
 */
package com.torravan.courier.jobs.detail;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.JobListFragment;
import com.torravan.courier.jobs.dashboard.DashboardFragment;
import com.torravan.courier.jobs.detail.log.ActivityLogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A job's detail with its rows, contact actions, parcels and activity log. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailFragmentTest {
    private Host host;
    /**
     * Set by publicList and read by the visibleTexts checks in the tests.
     */
    private HomeActivity home;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void detailShowsTheJobItsContactsAndParcels() throws Exception {
        JobDetailFragment detail = openDetail("Q-1001");
        // A Queue job is reported to the server as looked at.
        host.waitFor("courier looked", () -> detail.job.courierLooked);
        // Each row reads as its texts joined by " | ", so the first assertion needs all four texts
        // of one row in that order.
        List<String> rows = rows(detail);
        assertTrue(rows.toString(), rows.contains("Q-1001 | Same Day | Queue | $10.00"));
        assertTrue(rows.toString(), rows.contains("Activity logs"));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Pickup | Olivia Tan | Tan Florist | 10 Bras Basah Rd, #01-02, 189556 | +65 9123 4567")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Delivery | Ravi Kumar | 5 Tampines Ave")));

        // Clicking the pickup contact row opens a menu dialog; its item 0 starts a dial intent
        // whose tel: Uri keeps the number's spaces.
        row(detail, "Pickup").performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+65 9123 4567", dial.getData().toString());

        // The parcel row's texts begin "Small Box | P1"; opening it puts a PackageDetailFragment
        // into the detail's contents container.
        row(detail, "Small Box | P1").performClick();
        host.waitFor("parcel", () -> detail.getChildFragmentManager().findFragmentById(R.id.contents) instanceof PackageDetailFragment);
        host.waitFor("parcel shown", () -> Host.visibleTexts(home).contains("Small Box") && Host.visibleTexts(home).contains("P1"));
    }

    @Test
    public void activityLogListsWhatWasDoneAndOpensItsPlaceInMaps() throws Exception {
        JobDetailFragment detail = openDetail("Q-1001");
        // Chen boosts the job from his own device, standing in Orchard.
        String token = new JSONObject(call("POST", "account/login", null, new JSONObject().put("email", "chen@example.com").put("password", "driver3"))).getString("token");
        // The login response's token goes into the ACCESS-TOKEN header; the boost carries amount
        // "5" and the location that later appears in the maps link.
        call("POST", "jobs/job-1/actions/BOOST", token, new JSONObject().put("amount", "5")
                .put("userLocation", new JSONObject().put("latitude", 1.3048).put("longitude", 103.8318)));

        row(detail, "Activity logs").performClick();
        // The log fragment takes the place of the detail rows in the same contents container.
        host.waitFor("activity log", () -> detail.getChildFragmentManager().findFragmentById(R.id.contents) instanceof ActivityLogFragment);
        ActivityLogFragment log = (ActivityLogFragment) detail.getChildFragmentManager().findFragmentById(R.id.contents);
        ListView entries = (ListView) log.getView().findViewById(R.id.activity_list);
        // The wait ends once the boost is the only entry, since the log loads from the server
        // after opening.
        host.waitFor("Chen's boost", () -> entries.getAdapter().getCount() == 1);
        List<String> texts = new ArrayList<>();
        View entry = entries.getAdapter().getView(0, null, entries);
        Host.collect(entry, texts);
        // Only the first two texts are compared; the amount sent as "5" is shown as 5.0.
        assertEquals("[Boosted by 5.0, by Chen Wong]", texts.subList(0, 2).toString());

        entry.findViewById(R.id.log_info).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent maps = shadowOf(host.app).getNextStartedActivity();
        // Item 0 of the log_info menu starts a geo intent with the coordinates at six decimals and
        // the entry text as label, so 1.3048 appears as 1.304800.
        assertEquals("geo:0,0?q=1.304800,103.831800(Boosted by 5.0)", maps.getData().toString());
    }

    @Test
    public void withoutTheServerTheLogShowsTheErrorAndTheJobStaysUnlooked() throws Exception {
        host = new Host();
        // The list loads while the backend still runs; stopping it before opening the detail makes
        // both the looked report and the log fetch fail.
        JobListFragment list = publicList();
        host.backend.stop();
        JobDetailFragment detail = open(list, "Q-1001");
        host.settle(500);
        // After the settle neither the looked flag nor the look-in-process flag is set, so the
        // failed report leaves no half state.
        assertTrue(!detail.job.courierLooked && !detail.job.courierLookInProcess);

        row(detail, "Activity logs").performClick();
        // ProgressDialog is an AlertDialog, so the wait skips a showing progress dialog and stops
        // on the error alert itself.
        host.waitFor("error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // The alert's message carries the connection error text from the refused request.
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Connection refused"));
    }

    /** A call to the server as another device makes it. */
    private String call(String method, String path, String token, JSONObject body) throws Exception {
        // The URL is the backend's host plus the /api/v1/ prefix; every call sends a JSON body,
        // and a token only when one is given.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host.backend.host() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("ACCESS-TOKEN", token);
        // Output is enabled so the body can be written; writing it sends the request before the
        // status is read.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw.
            return in.useDelimiter("\\A").next();
        }
    }

    private JobDetailFragment openDetail(String quickRef) throws Exception {
        // Each test gets a fresh Host before signing in.
        host = new Host();
        return open(publicList(), quickRef);
    }

    /** Alex checks in; the Public list shows. */
    private JobListFragment publicList() {
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null);
        home.findViewById(R.id.refresh).performClick();
        // Checks in order that the dashboard exists, its Public child is resumed and Q-1001 is
        // visible; a missing dashboard yields null rather than a cast failure.
        host.waitFor("Public list", () -> {
            DashboardFragment d = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
            JobListFragment f = d == null ? null : (JobListFragment) d.getChildFragmentManager().findFragmentByTag("Public");
            return f != null && f.isResumed() && Host.visibleTexts(home).contains("Q-1001");
        });
        // Looked up again because the lambda's locals cannot be returned from the wait.
        DashboardFragment d = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
        return (JobListFragment) d.getChildFragmentManager().findFragmentByTag("Public");
    }

    /** Taps the job's row in the list and waits for its detail. */
    private JobDetailFragment open(JobListFragment list, String quickRef) {
        // Builds each row view fresh from the adapter and clicks every one whose quick_ref
        // matches; rows without a quick_ref, such as group headers, are skipped.
        ListView jobs = (ListView) list.getView().findViewById(R.id.job_list);
        for (int i = 0; i < jobs.getAdapter().getCount(); i++) {
            View row = jobs.getAdapter().getView(i, null, jobs);
            if (row.findViewById(R.id.quick_ref) != null && quickRef.equals(((TextView) row.findViewById(R.id.quick_ref)).getText().toString()))
                row.performClick();
        }
        // The detail goes into the list fragment's own contents container; waiting until it is
        // resumed means its view exists for the row lookups.
        host.waitFor("detail", () -> list.getChildFragmentManager().findFragmentById(R.id.contents) instanceof JobDetailFragment
                && list.getChildFragmentManager().findFragmentById(R.id.contents).isResumed());
        return (JobDetailFragment) list.getChildFragmentManager().findFragmentById(R.id.contents);
    }

    /** The detail row whose texts start with the given ones. */
    private static View row(JobDetailFragment detail, String start) {
        ListView list = (ListView) detail.getView().findViewById(R.id.job_detail_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            Host.collect(row, texts);
            // This is a prefix match, so "Pickup" finds the row whose joined texts start with it;
            // the first match in adapter order wins, and no match fails with every row listed.
            if (String.join(" | ", texts).startsWith(start)) return row;
        }
        throw new AssertionError("no row " + start + " in " + rows(detail));
    }

    /** Each row of the detail list as the texts a person reads on it. */
    private static List<String> rows(JobDetailFragment detail) {
        // Builds one joined string per adapter position, headers included, using fresh views
        // rather than the ones on screen.
        List<String> out = new ArrayList<>();
        ListView list = (ListView) detail.getView().findViewById(R.id.job_detail_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            Host.collect(adapter.getView(i, null, list), texts);
            out.add(String.join(" | ", texts));
        }
        return out;
    }
}
