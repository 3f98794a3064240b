/*
 * Simulates connectivity changes by setting Robolectric's active network info, broadcasting
 * CONNECTIVITY_ACTION and idling the main looper. One test watches the check-in screen's
 * internet_info banner show while offline and hide again. The other registers a listener with
 * NetConnectivityManager and records what it is told.
 */
package com.torravan.common.manager.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Connectivity changes reported by the system reach the screen on show. */
@RunWith(RobolectricTestRunner.class)
public class NetConnectivityManagerTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Alex is checked out: the check-in screen shows a banner while the network is down. */
    @Test
    public void lostAndRegainedNetworkTogglesTheBannerOfTheScreen() {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // The banner belongs to the CHECK_IN_OUT fragment that the home screen shows after
        // sign-in.
        View banner = home.getSupportFragmentManager().findFragmentByTag("CHECK_IN_OUT").getView().findViewById(R.id.internet_info);
        host.settle(300);
        // The network is up at the start, so the banner is hidden.
        assertEquals(View.GONE, banner.getVisibility());

        network(false);
        host.waitFor("the offline banner", () -> banner.getVisibility() == View.VISIBLE);
        network(true);
        host.waitFor("the banner gone", () -> banner.getVisibility() == View.GONE);
    }

    /** The manifest's receiver and the manager's own both hear each broadcast: a change is told once, a repeat not at all. */
    @Test
    public void aChangeIsToldOnceHoweverOftenItIsBroadcast() {
        List<String> told = new ArrayList<>();
        // Registering reports the current state at once with isRegistrationCall true; the network
        // starts up, hence the expected first entry "up true".
        NetConnectivityManager.getInstance(host.app).registerNetConnectionListener(new NetConnectivityManager.NetConnectivityListener() {
            @Override
            public void onNetConnected(boolean isRegistrationCall) {
                told.add("up " + isRegistrationCall);
            }

            @Override
            public void onNetDisconnected(boolean isRegistrationCall) {
                told.add("down " + isRegistrationCall);
            }
        });
        network(false);
        // A second offline broadcast repeats the state and must add nothing.
        network(false);
        network(true);
        // One more step lets queued work run before the list is checked.
        host.step();
        assertEquals(Arrays.asList("up true", "down false", "up false"), told);
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi network info marked available, with its detailed state and state both set to
        // connected or both to disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the receivers before the caller goes
        // on.
        ShadowLooper.idleMainLooper();
    }
}
