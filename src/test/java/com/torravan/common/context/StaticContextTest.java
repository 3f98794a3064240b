/*
 * Drives the signed-in session under Robolectric: each test gets a fresh Host in setUp, signs in
 * as the seed courier, and checks what StaticContext and KeychainManager report. The first test
 * reads the access token and clears the in-memory state with StaticContext.reset, as a new process
 * would. It then checks that the keychain gives back the same token and user id, and logs out
 * through the drawer and its confirm dialog. The second test feeds successive user details through
 * setLoggedInUserDetail and records which listener callback fires. The third sends the home
 * activity to the background and back after a server-side locale change, and checks that the
 * locale is applied.
 */
package com.torravan.common.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserLocale;
import com.torravan.courier.R;
import com.torravan.courier.RUCourierAppManager;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The session kept by StaticContext and KeychainManager: login, a new process, logout, and user detail changes. */
@RunWith(RobolectricTestRunner.class)
public class StaticContextTest {

    private Host host;
    /**
     * Default locale as it was before the test; tearDown restores it, so a locale applied during a
     * test does not carry into later tests.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
        Locale.setDefault(locale);
    }

    @Test
    public void tokenFromLoginIsReadBackAfterRestartAndGoneAfterLogout() {
        Activity home = host.signIn("alex@example.com", "courier1");
        assertTrue(home instanceof HomeActivity);
        assertTrue(host.app instanceof RUCourierAppManager);
        // The singleton ApplicationManager hands out must be the app object the host started, so
        // StaticContext calls that take host.app and code that uses the singleton see one state.
        assertSame(host.app, ApplicationManager.getInstacne());

        String token = StaticContext.getAccessToken(host.app).getToken();
        assertFalse(token.isEmpty());
        StaticContext.reset(); // a new process: only the keychain is left
        // The token after reset must equal the one issued at login, which shows it was read back
        // from the keychain and not obtained by a new sign-in.
        assertEquals(token, StaticContext.getAccessToken(host.app).getToken());
        assertEquals("u-1", StaticContext.getUserId());

        // Logout goes through the real screen path: the drawer row, then a dialog whose message
        // must be logout_msg, and only its positive button logs out.
        tapDrawerRow(home, R.string.logout);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.logout_msg), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the login screen lets the logout's work finish before the session state is
        // checked.
        host.waitForActivity(LoginActivity.class);

        assertFalse(StaticContext.hasUserLoggedIn(host.app));
        // With no session, getAccessToken throws IllegalStateException, while the keychain token
        // and the user detail both come back null.
        assertThrows(IllegalStateException.class, () -> StaticContext.getAccessToken(host.app));
        assertNull(KeychainManager.storedAccessToken(host.app));
        assertNull(StaticContext.getLoggedInUserDetail());
    }

    /** Each new detail is compared with the last stored one and with the app's locale (en-SG). */
    @Test
    public void newUserDetailReportsChangedUpdatedAtOrLocaleOrNothing() throws Exception {
        host.signIn("alex@example.com", "courier1");
        JSONObject me = host.backend.user("u-1");

        // The first report compares the user as served with the detail stored at sign-in; no field
        // differs, so only onNothingChanged fires.
        assertEquals(Arrays.asList("nothing"), report(me));
        me.put("updatedAt", "2024-06-01T00:00:00Z");
        // A newer updatedAt fires onTimestampUpdated and nothing else; repeating the same value on
        // the next line reports nothing, which shows the new value became the last stored detail.
        assertEquals(Arrays.asList("updatedAt 2024-06-01T00:00:00Z"), report(me));
        assertEquals(Arrays.asList("nothing"), report(me));
        me.put("locale", new JSONObject().put("language", "ms").put("country", "MY"));
        // Locale.toString joins language and country with an underscore, so language ms and
        // country MY are reported as ms_MY.
        assertEquals(Arrays.asList("locale ms_MY"), report(me));
        me.put("locale", new JSONObject().put("language", "").put("country", "MY"));
        // A locale with an empty language and only a country is not reported as a locale change.
        assertEquals(Arrays.asList("nothing"), report(me));

        StaticContext.reset();
        // After reset the detail comes from the keychain, so it carries the updatedAt stored by
        // the reports above.
        assertEquals("2024-06-01T00:00:00Z", StaticContext.getLoggedInUserDetail().updatedAt.toInstant().toString());
        assertEquals("MY", StaticContext.getLoggedInUserDetail().locale.country); // kept by the keychain too
    }

    /** Back from the background after the back office changed the courier's locale: the app takes it and offers a reload. */
    @Test
    public void localeChangedOnServerIsAppliedOnReturnFromBackground() throws Exception {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // Gives the sign-in's pending work time to run before the locale is changed on the server.
        host.settle(500);
        host.backend.updateUser("u-1", new JSONObject().put("locale", new JSONObject().put("language", "ms").put("country", "MY")));

        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume, in the order Android uses for a trip to the
        // background and back; the app reacts to the return.
        ins.callActivityOnPause(home);
        ins.callActivityOnStop(home);
        ins.callActivityOnRestart(home);
        ins.callActivityOnStart(home);
        ins.callActivityOnResume(home);
        // The alert is matched by its message text, because an earlier dialog could still be the
        // latest one when the wait begins.
        String msg = home.getString(R.string.change_locale_alert_msg);
        host.waitFor("locale alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // Both the resources' configuration and the stored user detail must now hold the new
        // locale.
        assertEquals(new Locale("ms", "MY"), host.app.getResources().getConfiguration().locale);
        assertEquals("ms", StaticContext.getLoggedInUserDetail().locale.language);
    }

    /**
     * Passes a fresh copy of the user JSON to setLoggedInUserDetail and returns the callbacks that
     * fired, in order. The copy keeps the AUserDetail from sharing the object the test goes on
     * editing. Only callbacks made during the call are seen, since the list is returned right
     * after it.
     */
    private List<String> report(JSONObject user) throws Exception {
        final List<String> calls = new ArrayList<>();
        StaticContext.setLoggedInUserDetail(new AUserDetail(host.app, new JSONObject(user.toString())), new StaticContext.AUserDetailChangeListener() {
            @Override
            public boolean onTimestampUpdated(Date newTimestamp) {
                calls.add("updatedAt " + newTimestamp.toInstant());
                return true;
            }

            @Override
            public boolean onLocaleUpdated(AUserLocale locale) {
                calls.add("locale " + locale.getLocale());
                return true;
            }

            @Override
            public void onNothingChanged() {
                calls.add("nothing");
            }
        });
        return calls;
    }

    /** Taps a row of the home screen's drawer, scrolling the list to it first. */
    private static void tapDrawerRow(Activity home, int titleRes) {
        // ListView builds child views only for rows on screen. Each position is therefore selected
        // in turn, and the list is measured and laid out again at its current size before its
        // children are searched for a row_text equal to the title.
        ListView list = home.findViewById(R.id.left_drawer);
        String title = home.getString(titleRes);
        for (int pos = 0; pos < list.getCount(); pos++) {
            list.setSelection(pos);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.row_text);
                if (text != null && title.contentEquals(text.getText())) {
                    list.getChildAt(i).performClick();
                    // Idles the main looper so that the click's handler has run, and a dialog it
                    // opens exists, before the caller goes on.
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        // Reached only when no position brought a row with the title into view.
        fail("no drawer row " + title);
    }
}
