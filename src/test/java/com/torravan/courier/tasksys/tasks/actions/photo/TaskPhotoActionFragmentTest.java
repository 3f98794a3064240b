package com.torravan.courier.tasksys.tasks.actions.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.TSRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 48: the photo action: a picture taken with the camera app is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h2000dp")
public class TaskPhotoActionFragmentTest {

    private static final int PASSED = 3;
    private Host host;
    private TSRobot r;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        r = new TSRobot(host);
    }

    @After
    public void tearDown() {
        r.close();
    }

    @Test
    public void aPictureFromTheCameraIsSent() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(capture, camera);

        r.openPoint("Tomorrow", "30 Geylang Rd");
        r.tap("Take photo");
        host.waitFor("the photo page", () -> r.view(R.id.change_pic) != null);
        assertTrue(r.shows("Photo of the door"));
        assertFalse(r.view(R.id.done).isEnabled());
        r.tap(R.id.change_pic);

        // The camera app writes the picture where it was asked to and reports success.
        ShadowActivity.IntentForResult shot = shadowOf(host.current()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(host.current()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        host.waitFor("Send enabled", () -> r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("the photo sent", () -> r.serverStatus("t-12") == PASSED);
        host.waitFor("the cache updated", () -> r.cachedStatus("t-12") == PASSED);
    }
}
