/*
 * Opens the Feedback screen from HomeActivity's drawer and sends a subject and message as a
 * support ticket. openFeedback builds the Host, signs in, clicks the drawer row titled Feedback
 * and returns the fragment's view once that fragment is resumed. alert waits for the resulting
 * AlertDialog. One test checks that the send button appears only when both fields hold text and
 * that success resets the form; the other stops the server and checks that the typed text is kept.
 */
package com.torravan.courier.feedback;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback from the drawer, sent as a support ticket. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    private Host host;
    private HomeActivity home;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void feedbackBecomesATicketAndTheFormClears() throws Exception {
        View form = openFeedback();
        // The send button carries the id sync, and it stays invisible until both subject and
        // feedback hold text.
        View send = form.findViewById(R.id.sync);
        assertEquals(View.INVISIBLE, send.getVisibility());
        ((EditText) form.findViewById(R.id.subject)).setText("Scanner");
        assertEquals(View.INVISIBLE, send.getVisibility());
        ((EditText) form.findViewById(R.id.feedback)).setText("It beeps twice");
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        AlertDialog alert = alert();
        assertEquals("Success", shadowOf(alert).getTitle().toString());
        assertEquals("Thank you. Ticket #1 was created.", shadowOf(alert).getMessage().toString());
        // An empty subject and a hidden send button again show that a successful send resets the
        // form.
        assertEquals("", ((EditText) form.findViewById(R.id.subject)).getText().toString());
        assertEquals(View.INVISIBLE, send.getVisibility());
    }

    @Test
    public void whenSendingFailsTheFeedbackIsKept() throws Exception {
        View form = openFeedback();
        ((EditText) form.findViewById(R.id.subject)).setText("Scanner");
        ((EditText) form.findViewById(R.id.feedback)).setText("It beeps twice");
        // With the server stopped, the send fails with a refused connection.
        host.backend.stop();

        form.findViewById(R.id.sync).performClick();
        assertTrue(String.valueOf(shadowOf(alert()).getMessage()).contains("Connection refused"));
        // A failed send leaves the typed message in place.
        assertEquals("It beeps twice", ((EditText) form.findViewById(R.id.feedback)).getText().toString());
    }

    private AlertDialog alert() {
        // ProgressDialog is an AlertDialog subclass, so it is excluded to get past the progress
        // indicator to the result alert.
        host.waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private View openFeedback() throws Exception {
        host = new Host();
        home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.waitFor("home", () -> home.findViewById(R.id.refresh) != null);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Starts past the header views and builds each row view straight from the adapter, then
        // compares its row_text with the title.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if ("Feedback".equals(((TextView) row.findViewById(R.id.row_text)).getText().toString())) row.performClick();
        }
        // The wait requires the fragment to be resumed as well as present, so that its view exists
        // when it is returned.
        host.waitFor("feedback form", () -> home.getSupportFragmentManager().findFragmentByTag("FEEDBACK") != null
                && home.getSupportFragmentManager().findFragmentByTag("FEEDBACK").isResumed());
        return home.getSupportFragmentManager().findFragmentByTag("FEEDBACK").getView();
    }
}
