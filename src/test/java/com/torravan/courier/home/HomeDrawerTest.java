/*
 * Signs in, opens the drawer's Tutorial, About and Dashboard rows through drawer, and checks what
 * each screen shows. The tutorial test first stores a video address on the server's user record,
 * so the tutorial screen must load exactly that address in its WebView. The about test then uses
 * the Dashboard row to return, which brings back the check-in screen for this user.
 */
package com.torravan.courier.home;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's Tutorial and About screens, and back to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    private Host host;
    private HomeActivity home;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void tutorialPlaysTheCouriersVideo() throws Exception {
        host = new Host();
        // The video page is built from the test server's host, so the expected URL is known before
        // sign-in.
        String video = "http://" + host.backend.host() + "/videos/start.html";
        // Set before signIn, ahead of anything the app loads about the user.
        host.backend.updateUser("u-1", new JSONObject().put("tutorialVideoUrl", video));
        signIn();

        drawer("Tutorial");
        host.waitFor("tutorial", () -> home.getSupportFragmentManager().findFragmentByTag("TUTORIAL_VIDEO") != null);
        View screen = home.getSupportFragmentManager().findFragmentByTag("TUTORIAL_VIDEO").getView();
        assertEquals("Tutorial", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(video, shadowOf((WebView) screen.findViewById(R.id.video_webview)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheVersionAndDashboardReturns() throws Exception {
        host = new Host();
        signIn();

        drawer("About");
        host.waitFor("about", () -> home.getSupportFragmentManager().findFragmentByTag("ABOUT") != null);
        assertTrue(Host.visibleTexts(home).toString(), Host.visibleTexts(home).contains("Version 1.0"));

        drawer("Dashboard");
        // For this user, the dashboard row leads back to the check-in screen.
        host.waitFor("check-in screen again", () -> home.getSupportFragmentManager().findFragmentByTag("CHECK_IN_OUT") != null);
        assertNotNull(home.findViewById(R.id.refresh));
    }

    private void signIn() {
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // The presence of the refresh button marks that HomeActivity has built its first screen.
        host.waitFor("home", () -> home.findViewById(R.id.refresh) != null);
    }

    /** Taps the drawer row with that title. */
    private void drawer(String title) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Header rows are skipped, each row is built from the adapter, and it is compared by its
        // row_text.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (title.equals(((TextView) row.findViewById(R.id.row_text)).getText().toString())) {
                row.performClick();
                // One looper step lets the click's screen change begin; callers then use waitFor
                // until the tagged fragment appears.
                host.step();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }
}
