/*
 * Drives logout from four screens through Host and checks that each one ends on LoginActivity with
 * the device session cleared and the user's backend record marked checkedOut. Each test gets a
 * fresh Host in setUp, which tearDown closes. A test reaches a logout control, clicks it, then
 * calls confirmAndExpectLogin, which needs the confirmation dialog to be the latest alert shown.
 * clickText and find let the drawer test click a row by its visible text.
 */
package com.torravan.courier;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.verification.AccountVerificationActivity;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logout from each place that offers it: the session ends on the server and on the device, and login shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLogoutTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A denied permission stops the chain on MainActivity's Retry/Logout options. */
    @Test
    public void logoutButtonOfMainActivity() {
        // Denying the permission makes MainActivity ask for it; the test then answers the request
        // itself with PERMISSION_DENIED.
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
        host.waitFor("welcome", () -> Host.welcome() != null);
        Host.welcome().findViewById(R.id.welcome_start).performClick();
        LoginActivity login = host.waitForActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("chen@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("driver3");
        login.findViewById(R.id.login).performClick();
        MainActivity main = host.waitForActivity(MainActivity.class);
        // The request comes later in the start-up chain after login, so the test waits until
        // Robolectric has recorded it before reading it.
        host.waitFor("permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // The request code and permission array come from that last request, so the activity sees
        // an answer to its own call.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // The components container turning visible means the chain stopped on the Retry/Logout
        // choice.
        host.waitFor("retry and logout", () -> main.findViewById(R.id.components).getVisibility() == View.VISIBLE);
        assertTrue(main.findViewById(R.id.retry).isShown());

        main.findViewById(R.id.logout).performClick();
        confirmAndExpectLogin("u-3");
    }

    @Test
    public void logoutItemOfJobsHomeDrawer() throws Exception {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // Setting checkedOut to false first means the later check that it is true can only pass if
        // logout set it.
        host.backend.updateUser("u-1", new org.json.JSONObject().put("checkedOut", false));
        ListView drawer = home.findViewById(R.id.left_drawer);
        drawer.setSelection(drawer.getCount() - 1); // scrolled down to the last row
        // ListView only creates views for rows that are on screen, so the list must lay out after
        // scrolling before find can reach the logout row.
        host.step();
        clickText(drawer, home.getString(R.string.logout));
        confirmAndExpectLogin("u-1");
    }

    @Test
    public void logoutOfTaskHomeDrawerHeader() {
        TSHomeActivity home = (TSHomeActivity) host.signIn("bea@example.com", "courier2");
        home.findViewById(R.id.logout).performClick();
        confirmAndExpectLogin("u-2");
    }

    @Test
    public void logoutOfVerificationScreen() {
        AccountVerificationActivity verify = (AccountVerificationActivity) host.signIn("dana@example.com", "courier4");
        host.waitFor("update profile screen", () -> verify.findViewById(R.id.logout) != null && verify.findViewById(R.id.logout).isShown());
        verify.findViewById(R.id.logout).performClick();
        confirmAndExpectLogin("u-4");
    }

    /**
     * Accepts the latest alert, taken to be the logout confirmation, then checks both sides: no
     * session on the device and checkedOut true in the backend record for userId. JSONException is
     * rethrown unchecked so callers need no throws clause.
     */
    private void confirmAndExpectLogin(String userId) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = host.waitForActivity(LoginActivity.class);
        assertFalse(StaticContext.hasUserLoggedIn(login));
        assertEquals(null, StaticContext.getLoggedInUserDetail());
        try {
            assertTrue(host.backend.user(userId).getBoolean("checkedOut"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the row or button that shows this text (the drawer rows are clickable containers). */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        // Climbs from the matched text view to the nearest ancestor with a click listener; the
        // loop stops when the parent is not a View, as at the root.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("nothing clickable shows " + text);
        v.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text, or null; partial matches are not found.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
