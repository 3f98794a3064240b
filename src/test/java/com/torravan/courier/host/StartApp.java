/*
 * Launches the app as the launcher would, walks a first-run user from the welcome dialog to the
 * login screen, and logs in only when the email property is set. Each screen passes through show,
 * which prints its texts under a running number and saves a PNG when the view has a size.
 */
package com.torravan.courier.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torravan.courier.R;
import com.torravan.courier.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start command: launches MainActivity as the launcher does, against the stand-in server, and
 * writes what the screen shows to target/screens (texts on stdout, a PNG per screen). As a user,
 * it taps through the first-run welcome; with -Demail=.. -Dpassword=.. it also logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Host host;
    /**
     * Counts screens across show calls. It is pre-incremented, so the first screen is 1, and the
     * same number heads the stdout block and starts the file name, as in 2-login.png.
     */
    private int shot;

    @After
    public void tearDown() {
        // host stays null if the Host constructor threw, and then there is nothing to close.
        if (host != null) host.close();
    }

    @Test
    public void start() throws Exception {
        host = new Host();
        host.launch();
        host.waitFor("welcome", () -> Host.welcome() != null);
        Dialog welcome = Host.welcome();
        show(welcome.getWindow().getDecorView(), "welcome");
        welcome.findViewById(R.id.welcome_start).performClick();

        LoginActivity login = host.waitForActivity(LoginActivity.class);
        List<String> texts = show(login.getWindow().getDecorView(), "login");
        // The collected texts are the failure message, so a failed check prints what the login
        // screen did show.
        assertTrue(texts.toString(), login.findViewById(R.id.login).isShown());

        String email = System.getProperty("email");
        // Without -Demail the run ends on the login screen; the password falls back to an empty
        // string.
        if (email == null) return;
        Activity home = host.logIn(login, email, System.getProperty("password", ""));
        host.settle(3000);
        show(home.getWindow().getDecorView(), home.getClass().getSimpleName());
    }

    private List<String> show(View root, String name) throws Exception {
        List<String> texts = new ArrayList<>();
        Host.collect(root, texts);
        System.out.println("== screen " + (++shot) + ": " + name + " ==");
        for (String t : texts) System.out.println("  " + t);
        File dir = new File("target/screens");
        dir.mkdirs();
        // A view that was never laid out has zero width or height, and Bitmap.createBitmap rejects
        // that, so such a screen is printed but not saved.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, shot + "-" + name + ".png"))) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return texts;
    }
}
