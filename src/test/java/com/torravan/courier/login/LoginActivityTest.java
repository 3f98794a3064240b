/*
 * Each test starts the app from scratch, passes the welcome screen and waits for LoginActivity, so
 * it begins on a fresh login form backed by the Host's stub backend. A wrong password must show
 * the server's message in an alert titled with the login error string, and no user is stored. Five
 * taps on the address button open the hidden server settings. Their Done stores the delivery host
 * in preferences, and API urls built afterwards use it.
 */
package com.torravan.courier.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torravan.common.context.StaticContext;
import com.torravan.common.preferences.Preferences;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.courier.R;
import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Host host;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.launch();
        host.waitFor("welcome", () -> Host.welcome() != null);
        Host.welcome().findViewById(R.id.welcome_start).performClick();
        login = host.waitForActivity(LoginActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void wrongPasswordShowsServersMessage() {
        ((EditText) login.findViewById(R.id.email)).setText("alex@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("courier2");
        login.findViewById(R.id.login).performClick();

        // ProgressDialog is a subclass of AlertDialog, so the wait skips it. Otherwise the spinner
        // shown while signing in would end the wait early.
        host.waitFor("login error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid email or password", shadowOf(alert).getMessage().toString());
        assertEquals(login.getString(R.string.login_error), shadowOf(alert).getTitle().toString());
        // A failed sign-in stays on the login screen.
        assertSame(login, host.current());
        assertFalse(StaticContext.hasUserLoggedIn(login));
    }

    /** Five quick taps on the address button open the admin dialog; its Done saves the delivery host. */
    @Test
    public void fiveQuickTapsOpenServerSettings() {
        // The last dialog shown before the taps. Four taps must leave it unchanged; only the fifth
        // replaces it.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 4; i++) login.findViewById(R.id.url_address_btn).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        login.findViewById(R.id.url_address_btn).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertNotSame(before, settings);
        assertTrue(settings.isShowing());

        // The field is found by its tag, a DeliverySystemUrl instance, by searching the dialog's
        // whole window rather than by id.
        EditText delivery = hostField(settings.getWindow().getDecorView());
        assertEquals(host.backend.host(), delivery.getText().toString());
        delivery.setText("10.0.2.2:8080");
        settings.findViewById(R.id.done).performClick();

        assertFalse(settings.isShowing());
        assertEquals("10.0.2.2:8080", new Preferences(login).get("api_url"));
        // The saved host becomes a plain http base with an "/api/v1/" path in front of the login
        // endpoint.
        assertTrue(DeliverySystemUrl.getInstance().getUrl(login, R.string.login_api).startsWith("http://10.0.2.2:8080/api/v1/"));
    }

    /**
     * Depth-first search of the view tree. Returns the first EditText tagged with a
     * DeliverySystemUrl, or null when there is none.
     */
    private static EditText hostField(View v) {
        if (v instanceof EditText && v.getTag() instanceof DeliverySystemUrl) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = hostField(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
