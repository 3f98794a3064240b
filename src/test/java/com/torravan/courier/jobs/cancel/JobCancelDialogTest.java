/*
 * Tests the actions that ask for a reason through JobCancelDialog: cancel, reject, force pick up
 * and force complete. Each test types into reason_text and taps done, through giveReason for most
 * of them. It then checks the job's state on the server, the server's log, and the app's cache.
 */
package com.torravan.courier.jobs.cancel;

import android.widget.EditText;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JobCancelDialogTest extends JobsModeTest {

    @Test
    public void cancelNeedsAReasonAndSendsIt() {
        signIn("chen@example.com", "driver3");
        openTab("Public");
        tapAction(row("Q-1001"), "Cancel");
        JobCancelDialog d = dialog(JobCancelDialog.class);
        ((EditText) d.findViewById(R.id.reason_text)).setText("   ");
        d.findViewById(R.id.done).performClick();
        // The blank reason is refused with the give_reason alert, and the dialog stays available
        // for a second try.
        assertEquals(host.app.getString(R.string.give_reason), alertMessage());
        host.settle(300);
        // The refused attempt leaves the server's job in Queue.
        assertEquals("Queue", serverJob("job-1").optString("state"));

        ((EditText) d.findViewById(R.id.reason_text)).setText("Customer called off");
        d.findViewById(R.id.done).performClick();
        waitForServerState("job-1", "Cancelled");
        // The typed reason reaches the log the server keeps for the job.
        assertTrue(serverLog("job-1").contains("Customer called off"));
        host.waitFor("dialog closed", () -> !d.isShowing());
        host.waitFor("gone from the list", () -> !listed("Q-1001"));
    }

    @Test
    public void rejectHandsTheJobBackToTheQueue() {
        signIn("alex@example.com", "courier1");
        openTab("Assigned");
        tapAction(row("Q-1003"), "Reject");
        giveReason("Van broke down");
        waitForServerState("job-3", "Queue");
        // Rejecting removes the driver on the server as well as returning the job to Queue.
        assertFalse(serverJob("job-3").has("driver"));
        waitForCachedState("job-3", "Queue");
        openTab("Public");
        // The rejected job shows up again on the Public tab.
        row("Q-1003");
    }

    @Test
    public void forcePickupMovesTheJobInProcess() {
        signIn("alex@example.com", "courier1");
        openTab("Assigned");
        tapAction(row("Q-1003"), "Force pick up");
        giveReason("Shipper away, parcel at the guard house");
        waitForServerState("job-3", "InProcess");
        waitForCachedState("job-3", "InProcess");
    }

    @Test
    public void forceCompleteWithAReasonRemovesTheJob() {
        // The job must first be moved to InProcess so it appears under In Process with a Force
        // complete action.
        dispatcherSets("job-3", "{'state': 'InProcess'}");
        signIn("alex@example.com", "courier1");
        openTab("In Process");
        tapAction(row("Q-1003"), "Force complete");
        giveReason("Recipient refused to sign");
        waitForServerState("job-3", "Completed");
        assertTrue(serverLog("job-3").contains("Recipient refused to sign"));
        // A completed job's row is deleted from the cache; null expects the row to be absent.
        waitForCachedState("job-3", null);
        host.waitFor("gone from the list", () -> !listed("Q-1003"));
    }

    /**
     * Waits for the dialog, types the reason, taps done and lets the result run; no confirm alert
     * is answered.
     */
    private void giveReason(String reason) {
        JobCancelDialog d = dialog(JobCancelDialog.class);
        ((EditText) d.findViewById(R.id.reason_text)).setText(reason);
        d.findViewById(R.id.done).performClick();
        host.step();
    }
}
