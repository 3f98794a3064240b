/*
 * Signs in through a host of its own, without the robot, and opens the first to-do stop. It then
 * makes a series of bundle and task changes in host.backend, waiting after each until the current
 * activity's visible texts reflect it. After dropping the realtime link, it waits for the
 * connection state to leave Connected and return, then checks that a later change still arrives.
 */
package com.torravan.courier.tasksys.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.common.signalR.SignalRManager;
import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * Bundle and task changes made on the server reach the open task-system lists through the
 * taskBundleHub and taskHub, and the link comes back after the server drops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class TSRealtimeTest {

    private Host host;

    @After
    public void tearDown() {
        // The host is created inside the test, so it is null if the test failed before that point.
        if (host != null) host.close();
    }

    @Test
    public void bundleAndTaskEventsReachTheOpenListsAndTheLinkComesBack() throws Exception {
        host = new Host();
        TSHomeActivity home = (TSHomeActivity) host.signIn("bea@example.com", "courier2");
        host.waitFor("the queue with B-1", () -> texts().contains("B-1"));
        // find walks every child of the decor view without checking visibility, so it reaches the
        // to-do stop even on a pager page that is not current.
        host.waitFor("the to-do stop", () -> find(home.getWindow().getDecorView(), "5 Tampines Ave") != null);
        // Open the first stop of the to-do bundle: its tasks T-2 and T-3 are listed.
        View row = find(home.getWindow().getDecorView(), "5 Tampines Ave");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        host.waitFor("the stop's tasks", () -> texts().contains("T-3"));

        // putBundle with a new id adds a bundle. The same call on an existing id, as with the
        // price below, changes that bundle.
        host.backend.putBundle(host.backend.bundle("bn-1").put("id", "bn-9").put("quickReferenceId", "B-9"));
        host.waitFor("new bundle B-9", () -> texts().contains("B-9"));
        host.backend.putBundle(host.backend.bundle("bn-9").put("price", 77));
        // A price of 77 is expected to be shown as $77.00.
        host.waitFor("B-9's new price", () -> texts().contains("$77.00"));
        host.backend.removeBundle("bn-1");
        host.waitFor("B-1 removed", () -> !texts().contains("B-1"));
        host.backend.putTask(host.backend.task("t-2").put("quickReferenceId", "T-2X"));
        host.waitFor("T-2 renamed", () -> texts().contains("T-2X"));
        host.backend.removeTask("t-3");
        host.waitFor("T-3 removed", () -> !texts().contains("T-3"));

        // The server drops the link; the app connects again (10 s later) and events flow again.
        host.backend.dropRealtime();
        host.waitFor("the drop", () -> SignalRManager.getInstance().getConnectionState() != ConnectionState.Connected);
        // Waiting for the two states in turn shows that a real drop and reconnect happened.
        // Waiting only for Connected could pass before the drop took effect.
        host.waitFor("the reconnect", () -> SignalRManager.getInstance().getConnectionState() == ConnectionState.Connected);
        host.backend.putBundle(host.backend.bundle("bn-9").put("quickReferenceId", "B-10"));
        host.waitFor("B-10 after the reconnect", () -> texts().contains("B-10"));
    }

    private List<String> texts() {
        // Reads whichever activity is current at each poll, so it follows the screen opened by the
        // row tap.
        return Host.visibleTexts(host.current());
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text starts with
     * the prefix, or null if none does.
     */
    private static View find(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), prefix);
                if (f != null) return f;
            }
        return null;
    }
}
