/*
 * Tests the assign, assign-to-network and reroute actions. Each action opens an AssignFragment,
 * and a resource with resources of its own opens another AssignFragment nested as a child
 * fragment. The helpers therefore always act on the deepest level that is shown. Picking a
 * resource either opens its next level or leads to the confirm alert, after which the job's state
 * and its driver or network fields are checked on the server.
 */
package com.torravan.courier.jobs.assign;

import android.widget.ListView;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AssignFragmentTest extends JobsModeTest {

    @Test
    public void assignGivesTheJobToAnotherDriver() {
        signIn("alex@example.com", "courier1");
        openTab("Public");
        // The signed-in account assigns the job to a different driver, rather than taking it.
        tapAction(row("Q-1001"), "Assign");
        pick("Chen Wong");
        answer(true);
        waitForServerState("job-1", "Assigned");
        assertEquals("u-3", serverJob("job-1").optJSONObject("driver").optString("userId"));
        host.waitFor("gone from alex's list", () -> !listed("Q-1001"));
    }

    @Test
    public void assignToNetworkHandsTheJobToThatNetwork() {
        signIn("alex@example.com", "courier1");
        openTab("Public");
        tapAction(row("Q-1001"), "Assign to network");
        pick("Partner Express");
        // The level opened by the first pick lists only the network itself. A second pick on that
        // name is therefore what selects it for assignment.
        assertEquals("no drivers of its own", java.util.Arrays.asList("Partner Express"), names(level()));
        pick("Partner Express");
        answer(true);
        waitForServerState("job-1", "Dispatch");
        // The job is handed to network net-9 on the server, and its state becomes Dispatch.
        assertEquals("net-9", serverJob("job-1").optString("jobNetwork"));
        host.waitFor("gone from alex's list", () -> !listed("Q-1001"));
        host.settle(500);
        // After the action succeeds, the alert shows the app's assign_job_update_msg string rather
        // than an error text.
        assertEquals("the app's own message, no error", host.app.getString(R.string.assign_job_update_msg), alertMessage());
    }

    @Test
    public void rerouteSendsTheJobThroughABridge() {
        signIn("alex@example.com", "courier1");
        openTab("Assigned");
        tapAction(row("Q-1003"), "Reroute");
        pick("Jurong Hub");
        // As with a network, the bridge is picked once to open its level and once more inside it.
        pick("Jurong Hub");
        answer(true);
        waitForServerState("job-3", "Dispatch");
        // Rerouting takes the driver key off the job entirely on the server.
        assertEquals(false, serverJob("job-3").has("driver"));
        waitForCachedState("job-3", "Dispatch");
        host.settle(500);
        assertEquals("the app's own message, no error", host.app.getString(R.string.assign_job_update_msg), alertMessage());
    }

    /** Taps the resource on the deepest level: an assignable one asks to confirm, one with its own resources opens them. */
    private void pick(String name) {
        tap(rowWith(list(level()), name));
    }

    private AssignFragment level() {
        AssignFragment level = fragment(AssignFragment.class);
        // Descends while an added child AssignFragment with a view exists. If one level has
        // several such children, the last one in the list is taken.
        for (boolean deeper = true; deeper; ) {
            deeper = false;
            for (android.support.v4.app.Fragment f : level.getChildFragmentManager().getFragments())
                if (f instanceof AssignFragment && f.isAdded() && f.getView() != null) {
                    level = (AssignFragment) f;
                    deeper = true;
                }
        }
        host.settle(300);
        return level;
    }

    private static ListView list(AssignFragment level) {
        // The resource list of each level uses the package_detail_list id.
        return (ListView) level.getView().findViewById(R.id.package_detail_list);
    }

    private static java.util.List<String> names(AssignFragment level) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list(level).getAdapter().getCount(); i++)
            names.add(((com.torravan.common.model.user.assign.IAssignResourceInfo) list(level).getAdapter().getItem(i)).getName());
        return names;
    }
}
