/*
 * Brings a signed-in courier through check-in to the dashboard, then finds job rows by their quick
 * reference in the tab fragments and reads or clicks their buttons. The first test checks a row's
 * buttons, opens the More dialog and follows Boost. The second test turns on requiredLocation for
 * the user and switches GPS off. It checks that Take first raises a location alert and shows the
 * take confirmation only after GPS is back on. checkIn must run before tab and row, because tab
 * reads the dashboard field that checkIn sets.
 */
package com.torravan.courier.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.boost.JobBoostDialog;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.actions.courier.JobActionsDialog;
import com.torravan.courier.jobs.dashboard.DashboardFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The action buttons of a job's row, the More dialog, and the location check before an action runs. */
@RunWith(RobolectricTestRunner.class)
public class JobListActionButtonsTest {
    private Host host;
    /**
     * home and dashboard are set by checkIn and stay null until it runs.
     */
    private HomeActivity home;
    private DashboardFragment dashboard;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void rowsShowTheirActionsAndMoreOpensTheRest() throws Exception {
        host = new Host();
        checkIn();
        JobListFragment inProcess = tab("In Process");
        // The list's toString gives the exact bracketed form, and the order follows the order of
        // the children in the row's action layout.
        assertEquals("[Complete, Redelivery]", buttonTexts(row(inProcess, "Q-1004")).toString());
        View queued = row(tab("Public"), "Q-1001");
        assertEquals("[Take, More]", buttonTexts(queued).toString());

        button(queued, "More").performClick();
        // The click's effects get a step to run before the latest dialog is read.
        host.step();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more instanceof JobActionsDialog);
        assertEquals("More actions", shadowOf(more).getTitle().toString());
        // actions_layout is a different id from the action_layout that buttonTexts looks for, so
        // buttonTexts scans this view's own direct children when nothing inside it matches.
        assertEquals("[Ignore, Assign, Assign to network, Boost, Cancel]", buttonTexts(more.findViewById(R.id.actions_layout)).toString());

        button(more.findViewById(R.id.actions_layout), "Boost").performClick();
        host.waitFor("boost dialog", () -> ShadowDialog.getLatestDialog() instanceof JobBoostDialog);
        // Opening Boost must also have dismissed the More dialog.
        assertTrue(!more.isShowing());
    }

    @Test
    public void anActionWaitsForLocationWhenTheNetworkRequiresIt() throws Exception {
        host = new Host();
        // The flag is set on the backend user before sign-in, so the app already has it when the
        // courier checks in.
        host.backend.updateUser("u-1", new JSONObject().put("requiredLocation", true));
        checkIn();
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the location check before Take fails and the alert is expected.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        button(row(tab("Public"), "Q-1001"), "Take").performClick();
        // ProgressDialog is a subclass of AlertDialog, so a progress dialog that shows while work
        // runs could otherwise satisfy this wait.
        host.waitFor("location alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location disabled", shadowOf(alert).getTitle().toString());

        // GPS is turned back on before the neutral button is clicked, so the check that follows
        // the click can pass.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The wait needs a different latest dialog than the location alert, because the alert
        // itself is also showing.
        host.waitFor("take confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != alert && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Do you want to take this job?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void checkIn() {
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // The refresh view marks the check-in screen, and clicking it checks the courier in.
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null);
        home.findViewById(R.id.refresh).performClick();
        host.waitFor("dashboard", () -> home.getSupportFragmentManager().findFragmentByTag("DASHBOARD") != null);
        dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
    }

    private JobListFragment tab(String title) {
        ((TabHost) dashboard.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(title);
        // A tab counts as loaded only when its fragment is resumed and its adapter holds more than
        // two items.
        host.waitFor(title + " list", () -> {
            JobListFragment f = (JobListFragment) dashboard.getChildFragmentManager().findFragmentByTag(title);
            return f != null && f.isResumed() && ((ListView) f.getView().findViewById(R.id.job_list)).getAdapter().getCount() > 2;
        });
        return (JobListFragment) dashboard.getChildFragmentManager().findFragmentByTag(title);
    }

    /**
     * Asks the adapter for each position's view with nothing to reuse and returns the first row
     * whose quick_ref text matches exactly. It fails with an AssertionError naming the reference
     * if no row matches.
     */
    private static View row(JobListFragment list, String quickRef) {
        ListView jobs = (ListView) list.getView().findViewById(R.id.job_list);
        for (int i = 0; i < jobs.getAdapter().getCount(); i++) {
            View row = jobs.getAdapter().getView(i, null, jobs);
            TextView ref = (TextView) row.findViewById(R.id.quick_ref);
            if (ref != null && quickRef.equals(ref.getText().toString())) return row;
        }
        throw new AssertionError("no row " + quickRef);
    }

    /**
     * Scans the action_layout found inside root, or root itself when none is found, in which case
     * root must be a ViewGroup. Only direct Button children are read, in child order.
     */
    private static List<String> buttonTexts(View root) {
        List<String> out = new ArrayList<>();
        ViewGroup actions = root.findViewById(R.id.action_layout) != null ? (ViewGroup) root.findViewById(R.id.action_layout) : (ViewGroup) root;
        for (int i = 0; i < actions.getChildCount(); i++)
            if (actions.getChildAt(i) instanceof Button) out.add(((Button) actions.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * Uses the same lookup as buttonTexts and returns the first direct Button whose text equals
     * the given text exactly.
     */
    private static View button(View root, String text) {
        ViewGroup actions = root.findViewById(R.id.action_layout) != null ? (ViewGroup) root.findViewById(R.id.action_layout) : (ViewGroup) root;
        for (int i = 0; i < actions.getChildCount(); i++)
            if (actions.getChildAt(i) instanceof Button && ((Button) actions.getChildAt(i)).getText().toString().equals(text)) return actions.getChildAt(i);
        throw new AssertionError("no button " + text);
    }
}
