/*
 * Walks from the app's launch through the first-run welcome dialog to LoginActivity, taps the
 * forgot-password button, and checks the reset page that ForgotPasswordActivity's WebView loads.
 * The Host is built fresh before the test and closed after it.
 */
package com.torravan.courier.forgotpassword;

import android.webkit.WebView;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void forgotPasswordOpensResetPage() {
        host.launch();
        host.waitFor("welcome", () -> Host.welcome() != null);
        Host.welcome().findViewById(R.id.welcome_start).performClick();
        // waitForActivity keeps stepping the Host until an activity of that class is on top of its
        // stack.
        LoginActivity login = host.waitForActivity(LoginActivity.class);

        login.findViewById(R.id.forgot_password_btn).performClick();
        ForgotPasswordActivity forgot = host.waitForActivity(ForgotPasswordActivity.class);
        WebView page = forgot.findViewById(R.id.forget_webview);
        // getLastLoadedUrl is Robolectric's record of the WebView's last loadUrl, so this check
        // needs no network.
        assertEquals("https://go.courier-app.example/account/resetpassword", shadowOf(page).getLastLoadedUrl());
    }
}
