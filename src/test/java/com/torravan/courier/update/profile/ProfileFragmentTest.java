/*
 * Signs in, opens Settings from the drawer, then Notifications, and checks the save that follows.
 * The shared helper waits for the profile rows and the dnd_switch view, so both tests start on the
 * same screen. One test expects the backend user to gain notification preferences after Done. The
 * other expires sessions first and expects the login screen with the preferences unset.
 */
package com.torravan.courier.update.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Drawer Settings: the profile screen the server describes, and its notification settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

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
    public void settingsShowsServerProfileAndSavesNotifications() {
        HomeActivity home = openNotifications();
        // Only a done view that is shown gets clicked, so a hidden view with the same id is
        // skipped.
        click(shownDone(home.getWindow().getDecorView()));
        host.waitFor("preferences on the server", () -> user("u-1").has("notificationPreferences"));
    }

    /** A save that the server refuses for an expired session ends it on the device too: login shows. */
    @Test
    public void savingNotificationsWithAnExpiredSessionLogsOut() {
        HomeActivity home = openNotifications();
        // Sessions expire after the screen is open, so only the save meets the expired session.
        host.backend.expireSessions();
        click(shownDone(home.getWindow().getDecorView()));
        host.waitForActivity(LoginActivity.class);
        // The refused save must not have stored any preferences on the backend.
        assertFalse(user("u-1").has("notificationPreferences"));
    }

    /** Signs in, opens Settings from the drawer (the server's profile rows show) and its Notifications. */
    private HomeActivity openNotifications() {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        ListView drawer = home.findViewById(R.id.left_drawer);
        // With false, the drawer label matches even when it is not shown; the Notifications lookup
        // below requires it to be shown.
        click(find(drawer, home.getString(R.string.settings), false));

        host.waitFor("profile rows", () -> Host.visibleTexts(home).contains("Notifications"));
        List<String> texts = Host.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("Profile picture") && texts.contains("Help"));

        click(find(home.getWindow().getDecorView(), "Notifications", true));
        host.waitFor("notification settings", () -> home.findViewById(R.id.dnd_switch) != null && home.findViewById(R.id.dnd_switch).isShown());
        return home;
    }

    /**
     * Wraps the backend lookup so that waitFor lambdas can call it without handling the checked
     * JSONException.
     */
    private JSONObject user(String id) {
        try {
            return host.backend.user(id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does a depth-first search for the first shown view with the done id, or returns null when
     * there is none.
     */
    private static View shownDone(View v) {
        if (v.getId() == R.id.done && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownDone(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Climbs to the nearest ancestor that has a click listener and stops when a parent is not a
     * View. It fails the test when none is found, and a null argument fails the same way.
     */
    private static void click(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("nothing clickable");
        v.performClick();
    }

    /**
     * Does a depth-first search for a TextView with exactly this text. With shown true, views that
     * are not shown are passed over.
     */
    private static View find(View v, String text, boolean shown) {
        if (v instanceof TextView && (v.isShown() || !shown) && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, shown);
                if (found != null) return found;
            }
        }
        return null;
    }
}
