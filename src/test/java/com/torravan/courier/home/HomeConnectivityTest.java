package com.torravan.courier.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connectivity as NetConnectivityReciever reports it: losing the network shows the job list's
 * banner; regaining it hides the banner and refreshes the list, which picks up what the realtime
 * link missed while the device was offline.
 */
public class HomeConnectivityTest extends JobsModeTest {

    @Test
    public void lostNetworkShowsTheBannerAndRegainedNetworkHidesItAndRefreshes() throws Exception {
        signIn("chen@example.com", "driver3");
        openTab("Public");
        row("Q-1001");
        View banner = banner();
        assertFalse(shownAfterAWhile(banner));

        network(false);
        host.waitFor("the offline banner", () -> shownAfterAWhile(banner));
        // Listed on the server while the device is offline: the realtime notice never reaches it.
        host.backend.putJob(serverJob("job-1").put("id", "job-22").put("quickReference", "Q-1022"));
        host.settle(500);
        assertFalse(listed("Q-1022"));

        network(true);
        host.waitFor("the banner gone", () -> !shownAfterAWhile(banner));
        host.waitFor("the refreshed list", () -> listed("Q-1022"));
    }

    private View banner() {
        for (View v : all(host.current().getWindow().getDecorView(), View.class))
            if (v.getId() == R.id.internet_info && ((View) v.getParent()).isShown()) return v;
        throw new AssertionError("no banner on the list");
    }

    /** The banner changes 300 ms after the news (postDelayed): the main looper's clock is let run that long. */
    private static boolean shownAfterAWhile(View banner) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return banner.isShown();
    }

    /** As Android does: the active network changes and CONNECTIVITY_CHANGE is broadcast; a lost network also ends the realtime link. */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        if (!up) host.backend.dropRealtime();
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
