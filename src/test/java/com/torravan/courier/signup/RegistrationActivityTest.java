/*
 * Reaches the registration screen from a fresh launch, through the welcome screen and the login
 * screen's Register button, then fills the form row by row. A confirm email that differs from the
 * email is refused with an alert naming both labels, and nobody is signed in. A confirm email that
 * differs only in letter case is accepted. The account is then registered and the app lands on
 * HomeActivity with that user logged in.
 */
package com.torravan.courier.signup;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.torravan.common.context.StaticContext;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the login screen's Register button. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private Host host;
    private RegistrationActivity registration;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.launch();
        host.waitFor("welcome", () -> Host.welcome() != null);
        Host.welcome().findViewById(R.id.welcome_start).performClick();
        host.waitForActivity(LoginActivity.class).findViewById(R.id.reg_btn).performClick();
        registration = host.waitForActivity(RegistrationActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void mismatchedConfirmEmailIsRefused() {
        // The confirm email is missing one letter, so the two email rows differ.
        fill("Finn", "Lee", "finn@example.com", "fin@example.com", "secret1", "secret1");
        registration.findViewById(R.id.submit).performClick();
        host.settle(300);

        // The message is built from the two field labels' string resources around " does not match
        // ".
        assertEquals(registration.getString(R.string.cnfrm_email) + " does not match " + registration.getString(R.string.email) + ".",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertSame(registration, host.current());
        assertFalse(StaticContext.hasUserLoggedIn(registration));
    }

    /** The new account is signed in: login closes and MainActivity goes on to the home screen. */
    @Test
    public void validFormRegistersAndOpensHome() {
        // Same address with different letter case in the confirm row; the form treats the two as
        // matching.
        fill("Finn", "Lee", "finn@example.com", "Finn@Example.com", "secret1", "secret1");
        registration.findViewById(R.id.submit).performClick();

        host.waitForActivity(HomeActivity.class);
        AUserDetail user = StaticContext.getLoggedInUserDetail();
        // The stored email is the one typed in the email row.
        assertEquals("finn@example.com", user.email);
        // The complete name joins first and last name with a space.
        assertEquals("Finn Lee", user.getCompleteName());
    }

    /** Types into each row as a user does: tap the field, then type. */
    private void fill(String... values) {
        // Values fill the rows in order: first name, last name, email, confirm email, password,
        // confirm password. Each row holds its own data_text field.
        LinearLayout rows = registration.findViewById(R.id.reg_fields);
        for (int i = 0; i < values.length; i++) {
            EditText field = rows.getChildAt(i).findViewById(R.id.data_text);
            field.requestFocus();
            field.setText(values[i]);
        }
    }
}
