/*
 * Checks that the app tells a deliberate trip to the camera apart from a trip to the background.
 * The test registers a camera activity for image capture, denies the camera permission and moves
 * the user's updatedAt forward on the server. It then goes from settings to the profile picture
 * screen and picks Take picture. After granting the permission and finding the capture intent, it
 * stops the home activity, delivers a cancelled result and resumes it; no reload alert may appear.
 * A second, plain background trip must bring up the reload alert.
 */
package com.torravan.common.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Trips away from the app: to the camera on purpose (no restart check), or to the background (restart check). */
@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {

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
    public void returnFromTheCameraIsNoRestartButReturnFromTheBackgroundIs() throws Exception {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // Robolectric's package manager knows no camera app until one is added; the filter makes
        // ACTION_IMAGE_CAPTURE with the default category resolve to this activity.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // Denied at the start, so the picture flow asks for the permission first and the test can
        // answer the request.
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.settle(500);
        // The newer updatedAt is the server change that a return from the background should offer
        // to reload, and that the camera trip should leave alone.
        host.backend.updateUser("u-1", new JSONObject().put("updatedAt", "2024-06-01T00:00:00Z"));

        Host.tapDrawerRow(home, home.getString(R.string.settings));
        host.waitFor("the profile list", () -> Host.row(home.getWindow().getDecorView(), "Profile picture") != null);
        Host.row(home.getWindow().getDecorView(), "Profile picture").performClick();
        host.waitFor("the picture screen", () -> home.findViewById(R.id.change_pic) != null && home.findViewById(R.id.change_pic).isShown());
        home.findViewById(R.id.change_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Take picture

        // the system asks for the camera permission; the courier allows it
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted in the shadow app too, then the activity's handler is called
        // with the same request code and permission, as the system would call it.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
        // Started activities are read in order until the one carrying ACTION_IMAGE_CAPTURE.
        while (shot != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.intent.getAction())) // past the permission prompt
            shot = shadowOf(home).getNextStartedActivityForResult();
        Intent capture = shot.intent;

        // The cancelled result arrives while the activity is stopped, as it does on return from
        // the camera.
        awayAndBack(home, () -> shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null));
        host.settle(1000);
        // A full second later there is still no reload alert, so the camera return was not treated
        // as a restart.
        assertFalse(reloadOffered(home));

        awayAndBack(home, () -> { });
        host.waitFor("the reload alert", () -> reloadOffered(home));
    }

    /**
     * Runs whileAway between stop and restart, in the lifecycle order Android uses when an
     * activity goes to the background and returns.
     */
    private static void awayAndBack(Activity activity, Runnable whileAway) {
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(activity);
        ins.callActivityOnStop(activity);
        whileAway.run();
        ins.callActivityOnRestart(activity);
        ins.callActivityOnStart(activity);
        ins.callActivityOnResume(activity);
    }

    private static boolean reloadOffered(Activity activity) {
        // Counts only the latest dialog, and only while it is showing with reload_alert_msg, so an
        // older or dismissed dialog does not pass.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing()
                && activity.getString(R.string.reload_alert_msg).equals(String.valueOf(shadowOf(alert).getMessage()));
    }


    /** The list row (child of an AdapterView) under root that shows the text. */
}
