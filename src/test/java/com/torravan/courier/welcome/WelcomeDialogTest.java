/*
 * Launches the app twice in one Host. The first launch must show the welcome dialog over
 * MainActivity and reach login through welcome_start. The second must reach a new LoginActivity
 * with no welcome, so the shown-once state has to outlive the first launch.
 */
package com.torravan.courier.welcome;

import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeDialogTest {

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
    public void welcomeShowsOnFirstLaunchOnly() {
        host.launch();
        host.waitFor("welcome", () -> Host.welcome() != null);
        assertTrue(host.current() instanceof MainActivity);
        Host.welcome().findViewById(R.id.welcome_start).performClick();
        LoginActivity first = host.waitForActivity(LoginActivity.class);

        host.launch();
        // Comparing against first makes the wait end only once a new LoginActivity has replaced
        // the one from the first launch.
        host.waitFor("login again", () -> host.current() instanceof LoginActivity && host.current() != first);
        assertNull(Host.welcome());
        assertNotSame(first, host.current());
    }
}
