/*
 * Exercises MainActivity's start-up chain end to end through Host: which home screen sign-in
 * opens, push registration reaching the backend, forced logout on an unknown token, the reload
 * offer and the restart of home. A restart is simulated by closing Host and creating a new one,
 * which keeps the device's stored session while the backend starts over. backgroundAndBack drives
 * the pause-to-resume lifecycle that makes the app run its return-to-app checks. user wraps
 * backend lookups so they can be used inside waitFor conditions.
 */
package com.torravan.courier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torravan.common.context.StaticContext;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.courier.context.events.RefreshJobsEvent;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;
import com.torravan.courier.tasksys.home.TSHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up chain of MainActivity, forced logout and the reload check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void chainOpensJobsHomeAfterRegisteringPush() {
        Activity home = host.signIn("alex@example.com", "courier1");

        assertTrue(home instanceof HomeActivity);
        // The async refresh type's name is the extra key that HomeActivity is opened with.
        assertTrue(home.getIntent().hasExtra(RefreshJobsEvent.RefreshJobsEventType.async.toString()));
        assertEquals("alex@example.com", KeychainManager.storedLocalLoginEmail(home));
        // Registration reaches the backend after home is already open, so the test waits for it
        // instead of checking at once.
        host.waitFor("push registration on the server", () -> user("u-1").optBoolean("pushRegistered"));
        assertTrue(user("u-1").optString("pushRegistrationId").startsWith("YOUR_GCM_SENDER_ID:"));
    }

    @Test
    public void chainOpensTaskHomeWhenNetworkUsesTaskSystem() {
        // This account's network uses the task system, so the chain opens TSHomeActivity instead
        // of HomeActivity.
        assertTrue(host.signIn("bea@example.com", "courier2") instanceof TSHomeActivity);
    }

    /** App and server restarted: the stored session opens home, the server answers 401 on return to the app, logout follows. */
    @Test
    public void unknownSessionIsLoggedOutWithServersMessage() throws Exception {
        host.signIn("alex@example.com", "courier1");
        host.close();
        // The new Host's backend no longer knows the token the device still holds.
        host = new Host();

        host.launch();
        backgroundAndBack(host.waitForActivity(HomeActivity.class));
        LoginActivity login = host.waitForActivity(LoginActivity.class);
        // Gives the forced-logout alert time to appear after LoginActivity opens.
        host.settle(200);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Missing or unknown access token", shadowOf(alert).getMessage().toString());
        assertFalse(StaticContext.hasUserLoggedIn(login));
        // The stored login email stays in the email field after a forced logout.
        assertEquals("alex@example.com", ((android.widget.EditText) login.findViewById(R.id.email)).getText().toString());
    }

    /** Back from the background after the server changed the courier's record: the app offers to reload. */
    @Test
    public void changedUpdatedAtOffersReload() throws Exception {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // Lets start-up work finish first, so the changed updatedAt is only met by the check that
        // runs on return.
        host.settle(500);
        // A timestamp that differs from the one the app loaded at sign-in.
        backend().updateUser("u-1", new JSONObject().put("updatedAt", "2024-06-01T00:00:00Z"));

        backgroundAndBack(home);
        String reloadMsg = home.getString(R.string.reload_alert_msg);
        host.waitFor("reload alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && reloadMsg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the click, so the restart intent has been recorded
        // before it is read.
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** App started with a stored session, home closed without a result: the start-up chain runs again and opens home anew. */
    @Test
    public void homeClosedWithoutAResultOpensHomeAgain() throws Exception {
        host.signIn("alex@example.com", "courier1");
        host.close();
        host = new Host();
        host.launch();
        HomeActivity home = host.waitForActivity(HomeActivity.class);
        // Finishing home without setting a result sends control back to MainActivity, which runs
        // the chain again.
        home.finish();

        // The identity check makes sure a new HomeActivity was started, not the finished one still
        // counted as current.
        host.waitFor("home opened again", () -> host.current() instanceof HomeActivity && host.current() != home);
    }

    /** The user leaves the app (home button) and comes back to it. */
    private static void backgroundAndBack(Activity top) {
        // Calls the callbacks in the order the system uses when the user leaves and returns;
        // onResume is where the return-to-app checks start.
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(top);
        ins.callActivityOnStop(top);
        ins.callActivityOnRestart(top);
        ins.callActivityOnStart(top);
        ins.callActivityOnResume(top);
    }

    private standin.backend.Backend backend() {
        return host.backend;
    }

    /**
     * Rethrows JSONException unchecked so the lookup can be used directly inside waitFor
     * conditions and assertions.
     */
    private JSONObject user(String id) {
        try {
            return host.backend.user(id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
