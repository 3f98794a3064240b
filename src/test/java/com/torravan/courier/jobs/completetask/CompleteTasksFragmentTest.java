/*
 * Drives the job-completion wizard from the In Process tab through two task sequences. The first
 * is the job's own: a page showing $25.00 that takes a signature, a photo page, then a second
 * signature. The second is set per test through dispatcherSets: a custom-properties page, then an
 * optional delivery-order photo page. After each input the test watches the wizard's R.id.done
 * button for its enabled state and its Skip, Next or Done label, then clicks through. Finally it
 * waits for the server state, the task keys in the server log, the cached state and the wizard's
 * removal.
 */
package com.torravan.courier.jobs.completetask;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Takes its sign-in, tab, row, server and cache helpers and the shared host from JobsModeTest.
 */
public class CompleteTasksFragmentTest extends JobsModeTest {

    @Test
    public void cashIdPhotoAndSignaturePagesCompleteTheJob() throws Exception {
        signIn("alex@example.com", "courier1");
        openTab("In Process");
        tapAction(row("Q-1004"), "Complete");
        CompleteTasksFragment wizard = wizard();
        Button next = (Button) wizard.getView().findViewById(R.id.done);

        assertTrue(texts(page(wizard)).contains("$25.00"));
        assertFalse("a mandatory page left empty keeps Next off", next.isEnabled());
        // The first page is mandatory, so the signature is what can turn Next on; waitFor polls
        // because the button's state is not checked until it changes.
        sign(page(wizard).findViewById(R.id.sign_view));
        host.waitFor("next on", next::isEnabled);
        next.performClick();
        host.settle(300);

        // On the second page the button reads Skip until a picture exists, and switches to Next
        // only after takePhoto has delivered one.
        assertEquals(host.app.getString(R.string.skip), next.getText().toString());
        takePhoto(page(wizard).findViewById(R.id.change_pic));
        host.waitFor("next after photo", () -> next.getText().toString().equals(host.app.getString(R.string.next)));
        next.performClick();
        host.settle(300);

        // The last page relabels the button Done, and it stays disabled until this second
        // signature is drawn.
        assertEquals(host.app.getString(R.string.done), next.getText().toString());
        sign(page(wizard).findViewById(R.id.sign_view));
        host.waitFor("done on", next::isEnabled);
        next.performClick();
        // Completion is checked on both sides: the server must reach Completed, and the cached
        // state must then read null.
        waitForServerState("job-4", "Completed");
        // The whole server log is the failure message, so a missing task key shows what the server
        // did record.
        assertTrue(serverLog("job-4"), serverLog("job-4").contains("COLLECT_PHOTO_ID_PHOTO") && serverLog("job-4").contains("COLLECT_SIGNATURE_IMAGE"));
        waitForCachedState("job-4", null);
        // Closing the wizard and dropping the row from the list are checked after the server and
        // cache states, because they follow the server's answer.
        host.waitFor("wizard closed", () -> !wizard.isAdded());
        host.waitFor("gone from the list", () -> !listed("Q-1004"));
    }

    @Test
    public void customPropertiesAndDeliveryOrderPagesCompleteTheJob() throws Exception {
        // Sent at once (not queued): the wizard closes on the server's answer.
        dispatcherSets("job-3", "{'state': 'InProcess', 'stateActions': {'InProcess': [{'Text': 'Complete', 'Key': 'COMPLETE', 'Order': 1, 'tasks': ["
                + "{'taskType': 'COLLECT_CUSTOM_PROPERTIES', 'title': 'Details', 'description': 'Delivery details', 'sequence': 1, 'mandatory': true, 'customProperties': ["
                + "{'id': 'cp-1', 'type': 'MDCustomTextProperty', 'title': 'Received by'}, {'id': 'cp-2', 'type': 'MDCustomOptionProperty', 'title': 'Left at', 'options': ['Door', 'Reception']}]},"
                + "{'taskType': 'COLLECT_DO', 'title': 'Delivery order', 'description': 'Photo of the signed DO', 'sequence': 2, 'mandatory': false}]}]}}");
        signIn("alex@example.com", "courier1");
        openTab("In Process");
        tapAction(row("Q-1003"), "Complete");
        CompleteTasksFragment wizard = wizard();
        Button next = (Button) wizard.getView().findViewById(R.id.done);

        // Both configured property titles appear on the first page.
        assertTrue(texts(page(wizard)).containsAll(java.util.Arrays.asList("Received by", "Left at")));
        ((android.widget.EditText) page(wizard).findViewById(R.id.property_text)).setText("Ravi");
        // Only the text property has a value here, so the mandatory page must still hold Next off
        // after settling.
        host.settle(300);
        assertFalse("one property still empty", next.isEnabled());
        ((android.widget.Spinner) page(wizard).findViewById(R.id.options)).setSelection(2);
        // Choosing an option fills the second property and completes the page.
        host.waitFor("next on", next::isEnabled);
        next.performClick();
        host.settle(300);

        // The delivery-order page is last and has mandatory false, so the button already reads
        // Done and the click follows the photo without waiting for a relabel.
        assertEquals(host.app.getString(R.string.done), next.getText().toString());
        takePhoto(page(wizard).findViewById(R.id.change_pic));
        next.performClick();
        waitForServerState("job-3", "Completed");
        // The optional photo still reaches the server, as the COLLECT_DO_PHOTO key in the log
        // shows.
        assertTrue(serverLog("job-3"), serverLog("job-3").contains("COLLECT_DO_PHOTO"));
        waitForCachedState("job-3", null);
        host.waitFor("wizard closed", () -> !wizard.isAdded());
    }

    /**
     * Looks the wizard up by its class; only valid after Complete has been tapped.
     */
    private CompleteTasksFragment wizard() {
        return fragment(CompleteTasksFragment.class);
    }

    /** The view of the page the wizard shows. */
    private View page(CompleteTasksFragment wizard) {
        // Asks the wizard's adapter for the fragment at the pager's current position and returns
        // its view, so the result changes as the pager moves on after each Next.
        ViewPager pager = (ViewPager) wizard.getView().findViewById(R.id.task_list);
        return ((Fragment) wizard.adapter.instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Taps the button, and answers the camera as a camera app would: a picture where the app asked. */
    private void takePhoto(View button) throws Exception {
        // Registers a resolvable activity for ACTION_IMAGE_CAPTURE on the package manager, so the
        // app finds a camera to launch.
        Activity home = host.current();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "Camera";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(camera, info);
        // The click starts the capture intent for a result; the shadow activity records it rather
        // than launching anything.
        button.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // The EXTRA_OUTPUT Uri the app put on the intent says where the picture must go; its path
        // is opened directly as a file.
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64x48 bitmap written as JPEG at quality 90 gives the app a real, decodable image at
        // that location.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // RESULT_OK with the app's own intent and no data reports the capture as done; step then
        // lets the host process that result.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
        host.step();
    }
}
