/*
 * Signing in a driver makes the app register for push, and the backend must end up holding the
 * same registration id the keychain stored. Each message goes through deliver, which broadcasts a
 * C2DM receive intent, lets the receiver start PushIntentService and runs that service by hand.
 * With the app in front a message yields only a toast. Once the process is marked cached, the same
 * path posts a notification instead.
 */
package com.torravan.courier.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torravan.common.keychain.KeychainManager;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The registration id reaches the server through PushService; a push handed to
 * PushBroadcastReceiver reaches PushIntentService, which shows the in-app event when the app is in
 * front and a notification that opens MainActivity when it is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void registeredPushShowsInAppInFrontAndNotifiesInTheBackground() throws Exception {
        host = new Host();
        host.signIn("chen@example.com", "driver3");
        // Registration reaches the backend some time after sign-in. The JSON lookup's checked
        // exception is rethrown as an IllegalStateException inside the condition.
        host.waitFor("the registration on the server", () -> {
            try {
                return host.backend.user("u-3").optBoolean("pushRegistered");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(KeychainManager.storedPushAccessToken(host.app).getRegId(), host.backend.user("u-3").getString("pushRegistrationId"));

        deliver("Job Q-1001 is waiting");
        host.waitFor("the in-app toast", () -> "Job Q-1001 is waiting".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the app is in front, the message gives a toast and no notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Robolectric's ActivityManager reports the processes set here. Marking this app's own pid
        // as IMPORTANCE_CACHED makes the next message be handled as if the app were in the
        // background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        deliver("New job nearby");
        host.waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New job nearby", n.extras.getString(Notification.EXTRA_TEXT));
        // The "new_job.wav" sound extra maps to the raw resource new_job, given as an
        // android.resource uri.
        assertEquals("android.resource://" + host.app.getPackageName() + "/" + R.raw.new_job, String.valueOf(n.sound));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Sending the PendingIntent must really start MainActivity, not only carry its component.
        n.contentIntent.send();
        host.waitForActivity(MainActivity.class);
    }

    /** As GCM does: the message broadcast reaches the app's receiver, which starts the service. */
    private void deliver(String alert) {
        // Addressed to the app's package by category, as a delivered C2DM message is. The extras
        // carry the text and the sound file name.
        host.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(host.app.getPackageName())
                .putExtra("alert", alert).putExtra("sound", "new_job.wav"));
        // Runs the queued broadcast, so the receiver has asked for the service before the
        // started-service list is read.
        host.step();
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is built from the recorded intent
        // and given one start command here.
        Robolectric.buildService(PushIntentService.class, started).create().startCommand(0, 1);
    }
}
