/*
 * Drives the boost dialog from a job row on the Public tab and checks both outcomes of pressing
 * Done. An accepted boost must raise the server's courier price, close the dialog and redraw the
 * row. A refused one must leave the dialog open with its error and the server price untouched. The
 * JobsModeTest helpers carry the steps (signIn, openTab, tapAction, dialog, serverJob,
 * dispatcherSets), so each test only puts them in order.
 */
package com.torravan.courier.boost;

import android.widget.EditText;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JobBoostDialogTest extends JobsModeTest {

    @Test
    public void boostRaisesThePrice() {
        signIn("alex@example.com", "courier1");
        openTab("Public");
        tapAction(row("Q-1001"), "Boost");
        JobBoostDialog d = dialog(JobBoostDialog.class);
        EditText amount = (EditText) d.findViewById(R.id.amount_text);
        // A zero amount must leave Done disabled, and this is checked before a usable amount is
        // typed.
        amount.setText("0");
        assertFalse(d.findViewById(R.id.done).isEnabled());
        amount.setText("5");
        d.findViewById(R.id.done).performClick();
        // The job's price before the boost is 10.0, which the refused case asserts stays
        // unchanged, so 15.0 here is 10 plus the typed 5.
        host.waitFor("boosted", () -> serverJob("job-1").optJSONObject("courierPrice").optJSONObject("totalPrice").optDouble("value") == 15.0);
        host.waitFor("dialog closed", () -> !d.isShowing());
        host.waitFor("new price on the row", () -> texts(row("Q-1001")).contains("$15.00"));
    }

    @Test
    public void aRefusedBoostKeepsTheDialogOpenWithTheError() {
        signIn("alex@example.com", "courier1");
        openTab("Public");
        tapAction(row("Q-1001"), "Boost");
        JobBoostDialog d = dialog(JobBoostDialog.class);
        // The dispatcher cancels the job after the dialog has opened, so the job changes under the
        // open dialog before Done is pressed.
        dispatcherSets("job-1", "{'state': 'Cancelled'}");
        ((EditText) d.findViewById(R.id.amount_text)).setText("5");
        d.findViewById(R.id.done).performClick();
        TextView error = (TextView) d.findViewById(R.id.error_label);
        host.waitFor("error shown", error::isShown);
        assertTrue(error.getText().toString(), error.getText().toString().contains("no longer applies"));
        assertTrue(d.isShowing());
        // A delta of 0 means the server price must still be exactly 10.0.
        assertEquals(10.0, serverJob("job-1").optJSONObject("courierPrice").optJSONObject("totalPrice").optDouble("value"), 0);
    }
}
