/*
 * Takes the Assigned job Q-1003 through a signed pickup. After every parcel is confirmed, the
 * signature dialog opens with the shipper's name already filled in. Done is enabled only once
 * there is a signature and a non-empty name. A whitespace-only name still enables Done, but it is
 * refused with an alert and the server job stays Assigned. A real name sends the pickup, whose log
 * records an uploaded signature URL, and the job moves to InProcess.
 */
package com.torravan.courier.jobs.signature;

import android.widget.EditText;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JobSignatureDialogTest extends JobsModeTest {

    @Test
    public void signedPickupSendsTheShippersSignature() {
        signIn("alex@example.com", "courier1");
        openTab("Assigned");
        tapAction(row("Q-1003"), "Signed pick up");
        confirmAllParcels();
        JobSignatureDialog d = dialog(JobSignatureDialog.class);
        assertEquals("Olivia Tan", ((EditText) d.findViewById(R.id.recipient_name)).getText().toString());
        assertFalse(d.findViewById(R.id.done).isEnabled());

        sign(d.findViewById(R.id.sign_view));
        assertTrue(d.findViewById(R.id.done).isEnabled());
        ((EditText) d.findViewById(R.id.recipient_name)).setText("");
        assertFalse("no name, no pickup", d.findViewById(R.id.done).isEnabled());
        ((EditText) d.findViewById(R.id.recipient_name)).setText("   ");
        d.findViewById(R.id.done).performClick();
        assertEquals(host.app.getString(R.string.invalid_name_msg), alertMessage());
        host.settle(300);
        assertEquals("Assigned", serverJob("job-3").optString("state"));
        ((EditText) d.findViewById(R.id.recipient_name)).setText("Olivia Tan");
        d.findViewById(R.id.done).performClick();
        waitForServerState("job-3", "InProcess");
        assertTrue(serverLog("job-3"), serverLog("job-3").contains("signature=http"));
        host.waitFor("dialog closed", () -> !d.isShowing());
        waitForCachedState("job-3", "InProcess");
    }
}
