/*
 * Takes the In Process job Q-1004 through the redelivery dialog. Picking a reason that needs a
 * comment keeps Done disabled until its comment field has text. Done then sends the reason and the
 * comment to the backend, which puts the job back in Queue. The test checks the server's state and
 * message, then the cached state and the In Process list.
 */
package com.torravan.courier.jobs.redelivery;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JobRedeliveryDialogTest extends JobsModeTest {

    @Test
    public void redeliverySendsTheReasonAndItsMandatoryComment() {
        signIn("alex@example.com", "courier1");
        openTab("In Process");
        tapAction(row("Q-1004"), "Redelivery");
        JobRedeliveryDialog d = dialog(JobRedeliveryDialog.class);
        ExpandableListView reasons = (ExpandableListView) d.findViewById(R.id.filter_list);
        View done = d.findViewById(R.id.done);
        tap(rowWith(reasons, "Wrong address"));
        host.settle(300);
        assertFalse("the reason needs a comment", done.isEnabled());

        // The comment box only exists inside the reason list once the reason row has been tapped
        // and the list has settled.
        EditText comment = all(reasons, EditText.class).get(0);
        comment.setText("Block 5 does not exist");
        host.waitFor("done on", done::isEnabled);
        done.performClick();
        waitForServerState("job-4", "Queue");
        assertTrue(serverJob("job-4").toString(), serverJob("job-4").optJSONArray("messages").toString().contains("Wrong address: Block 5 does not exist"));
        host.waitFor("dialog closed", () -> !d.isShowing());
        waitForCachedState("job-4", "Queue");
        host.waitFor("left In Process", () -> !listed("Q-1004"));
    }
}
