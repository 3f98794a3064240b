package com.torravan.courier.checkinout;

import android.app.AlertDialog;
import android.support.v4.widget.DrawerLayout;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A checked-out courier checks in again from the check-in screen of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckInOutFragmentTest {
    private Host host;

    @After
    public void tearDown() {
        // The guard is needed because host stays null when a test fails before checkedOutHome
        // creates it. close also stops the server and resets the app's static state, so the next
        // test starts fresh.
        if (host != null) host.close();
    }

    private HomeActivity checkedOutHome() throws Exception {
        host = new Host();
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // The check-in fragment, found by its tag, marks that the signed-in user is checked out.
        host.waitFor("check-in screen", () -> home.getSupportFragmentManager().findFragmentByTag("CHECK_IN_OUT") != null);
        return home;
    }

    @Test
    public void reloadChecksInAndShowsTheDashboard() throws Exception {
        HomeActivity home = checkedOutHome();
        assertTrue(Host.visibleTexts(home).toString(), Host.visibleTexts(home).contains("For help, contact us at ops@city.example"));

        // Settings opens the left drawer, and frames lets its slide run for a second so that
        // isDrawerOpen reports the finished state.
        home.findViewById(R.id.settings).performClick();
        host.frames(1000);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(home.findViewById(R.id.left_drawer)));

        // Refresh is the check-in action: on success the dashboard replaces the check-in fragment
        // and the user's checkedOut flag on the server is cleared.
        home.findViewById(R.id.refresh).performClick();
        host.waitFor("dashboard", () -> home.getSupportFragmentManager().findFragmentByTag("DASHBOARD") != null);
        assertFalse(host.backend.user("u-1").getBoolean("checkedOut"));
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("CHECK_IN_OUT"));
    }

    @Test
    public void checkInWithAnExpiredSessionLogsOut() throws Exception {
        HomeActivity home = checkedOutHome();
        // With every session expired, the check-in call is rejected and the app must fall back to
        // LoginActivity.
        host.backend.expireSessions();

        home.findViewById(R.id.refresh).performClick();
        host.waitForActivity(LoginActivity.class);
    }

    @Test
    public void failedCheckInShowsTheErrorAndStays() throws Exception {
        HomeActivity home = checkedOutHome();
        host.backend.stop();

        home.findViewById(R.id.refresh).performClick();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; only the error alert
        // that follows it counts.
        host.waitFor("error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(alert).getMessage()).contains("Connection refused"));
        // A failed check-in leaves the courier on the check-in screen.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("CHECK_IN_OUT"));
    }
}
