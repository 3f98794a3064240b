/*
 * Sends a photo for a task by playing the part of the camera app. A capture activity is
 * registered, and the started capture intent is read back for its output URI. A small JPEG is
 * written to that path and a success result is delivered. Send must then enable, and the task must
 * pass on the server and in the cache.
 */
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
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The photo action: a picture taken with the camera app is sent. */
@Config(qualifiers = "+h2000dp")
public class TaskPhotoActionFragmentTest extends TSModeTest {

    private static final int PASSED = 3;

    @Test
    public void aPictureFromTheCameraIsSent() throws Exception {
        // Registering a camera activity for this intent gives the capture intent an app to resolve
        // to when the picture is changed.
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
        // The output URI is read from the intent, so the file is written exactly where the screen
        // asked for it.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            // A 64 by 48 bitmap compressed as JPEG at quality 90 gives a real image file rather
            // than an empty one.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result carries no data, like a camera that only wrote to the requested URI.
        shadowOf(host.current()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        host.waitFor("Send enabled", () -> r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("the photo sent", () -> r.serverStatus("t-12") == PASSED);
        host.waitFor("the cache updated", () -> r.cachedStatus("t-12") == PASSED);
    }
}
