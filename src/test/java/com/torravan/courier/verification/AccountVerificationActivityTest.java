/*
 * Drives AccountVerificationActivity under Robolectric against a Host that signs couriers in, with
 * a fresh Host built in setUp and closed in tearDown for each test. The tests act only through
 * views, dialogs, intents started for result and the content resolver. They then poll with
 * host.waitFor until either the backend record or the screen shows the expected change. The
 * helpers find and clickText locate a view by its shown text and click its nearest clickable
 * ancestor, so rows are hit by label rather than by position. The helpers user and selections read
 * the courier record from host.backend and turn its checked JSONException into
 * IllegalStateException, so they can sit inside waitFor lambdas.
 */
package com.torravan.courier.verification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.constants.Constants;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account verification gate: update profile (dana, incomplete) and review (eve, under review). */
@RunWith(RobolectricTestRunner.class)
public class AccountVerificationActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        // Closing in @After runs even when a test fails, so a timed-out waitFor does not leave
        // this Host open for the next test.
        host.close();
    }

    /** Photo from the gallery, cropped and uploaded: the profile is complete, Done leads to the review screen. */
    @Test
    public void galleryPhotoCompletesProfileThenDoneShowsReview() throws Exception {
        // The cast only holds if signIn for this courier lands on AccountVerificationActivity; a
        // ClassCastException here means sign-in led to some other screen.
        AccountVerificationActivity verify = (AccountVerificationActivity) host.signIn("dana@example.com", "courier4");
        // Every later findViewById on the form comes after this wait, since reading done before it
        // exists would throw NullPointerException.
        host.waitFor("update profile", () -> verify.findViewById(R.id.done) != null);
        // Done starts disabled while the profile is incomplete and is expected to turn enabled
        // only after the photo upload below.
        assertFalse(verify.findViewById(R.id.done).isEnabled());

        // The photograph row is matched by its visible label inside courier_detail_list, and the
        // click goes to its nearest clickable ancestor, which opens the choice dialog.
        clickText(verify.findViewById(R.id.courier_detail_list), verify.getString(R.string.photograph));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // select from gallery
        // The gallery choice must start an activity for result; taking that request from the
        // shadow's queue gives the intent that receiveResult answers next.
        ShadowActivity.IntentForResult pick = shadowOf(verify).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The returned data Uri is the fake gallery image from picture, so the activity reads the
        // 350x400 JPEG registered there.
        shadowOf(verify).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(verify)));
        // Robolectric on JDK 17 without --add-opens java.base/java.io cannot close a file's descriptor,
        // so the crop's output file is handed to the resolver as a plain stream.
        Uri cropped = shadowOf(host.app).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Each time the cropped Uri is opened for writing, it gets a new FileOutputStream on that
        // Uri's path; a missing directory comes out as IllegalStateException from inside the
        // resolver call.
        shadowOf(verify.getContentResolver()).registerOutputStreamSupplier(cropped, () -> {
            try {
                return new FileOutputStream(cropped.getPath());
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });

        // The upload is checked on the backend record itself: profileImage must point into
        // /uploads/.
        host.waitFor("photo on the server", () -> user("u-4").optString("profileImage").contains("/uploads/"));
        host.waitFor("Done enabled", () -> verify.findViewById(R.id.done).isEnabled());
        verify.findViewById(R.id.done).performClick();
        // Both checks are needed, because findViewById can return a view that exists but is not
        // shown.
        host.waitFor("review screen", () -> verify.findViewById(R.id.refresh) != null && verify.findViewById(R.id.refresh).isShown());
        assertEquals(verify.getString(R.string.contact_us, "ops@city.example"), ((TextView) verify.findViewById(R.id.contact_label)).getText().toString());
    }

    /** The identity card is taken with the camera and uploaded without the crop step. */
    @Test
    public void identityCardFromCameraIsUploaded() throws Exception {
        JSONObject profile = user("u-4").getJSONObject("profile");
        // Adding IdentityCard before sign-in makes the form list an identification row. The edited
        // profile is written back whole, because updateUser takes top-level keys.
        profile.getJSONArray("requiredProperties").put("IdentityCard");
        host.backend.updateUser("u-4", new JSONObject().put("profile", profile));
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A resolvable ACTION_IMAGE_CAPTURE handler is registered before sign-in, so the activity
        // can find a camera app when it builds the identification choices.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(capture, camera);

        AccountVerificationActivity verify = (AccountVerificationActivity) host.signIn("dana@example.com", "courier4");
        host.waitFor("update profile", () -> verify.findViewById(R.id.done) != null);
        clickText(verify.findViewById(R.id.courier_detail_list), verify.getString(R.string.identification));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // take picture, the only choice
        ShadowActivity.IntentForResult shot = shadowOf(verify).getNextStartedActivityForResult();
        // The activity names the file the camera should write in EXTRA_OUTPUT. The test plays the
        // camera by writing a 640x400 JPEG at that path before answering.
        Uri file = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(file.getPath()));
        // A null result Intent matches a camera that wrote to EXTRA_OUTPUT, so the image can only
        // come from that file.
        shadowOf(verify).receiveResult(shot.intent, Activity.RESULT_OK, null);

        host.waitFor("card on the server", () -> user("u-4").optJSONObject("profile").optString("icImageURLString").contains("/uploads/"));
        // A null from peekNextStartedActivity on the application shows that nothing, such as a
        // crop activity, was launched there after the capture.
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void vehicleSelectionIsSentToServer() {
        AccountVerificationActivity verify = (AccountVerificationActivity) host.signIn("dana@example.com", "courier4");
        host.waitFor("update profile", () -> verify.findViewById(R.id.done) != null);
        clickText(verify.findViewById(R.id.courier_detail_list), verify.getString(R.string.fleet));

        Dialog selector = ShadowDialog.getLatestDialog();
        // One host.step lets queued work run before item_list is searched. If the list is still
        // unfilled, find gives null and the click below has no row to hit.
        host.step();
        ListView items = selector.findViewById(R.id.item_list);
        View van = find(items, verify.getString(R.string.van));
        // performItemClick needs the row's adapter position, which is taken from the view found by
        // its van label, so the test does not depend on list order.
        items.performItemClick(van, items.getPositionForView(van), 0);
        selector.findViewById(R.id.done).performClick();

        // waitFor only sees Van somewhere in the selections; the exact equality next rules out any
        // other entry kept beside it.
        host.waitFor("selection on the server", () -> selections("u-4").toString().contains("Van"));
        assertEquals("[\"Van\"]", selections("u-4").toString()); // "Bike" is none of the app's vehicle types
    }

    /** Refresh keeps the review screen while under review; once the back office clears it, 1101 and home. */
    @Test
    public void reviewRefreshReturns1101OnceVerified() throws Exception {
        AccountVerificationActivity verify = (AccountVerificationActivity) host.signIn("eve@example.com", "courier5");
        host.waitFor("review screen", () -> verify.findViewById(R.id.refresh) != null && verify.findViewById(R.id.refresh).isShown());
        assertEquals(verify.getString(R.string.contact_us, "review@harbour.example"), ((TextView) verify.findViewById(R.id.contact_label)).getText().toString());

        // The first refresh, while warningMessages is still non-empty, must show
        // account_under_review_msg as a toast and leave the activity open.
        verify.findViewById(R.id.refresh).performClick();
        host.waitFor("still under review", () -> verify.getString(R.string.account_under_review_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        // Emptying warningMessages stands in for the back office clearing the review, so the next
        // refresh should finish with 1101 and open HomeActivity.
        JSONObject profile = user("u-5").getJSONObject("profile").put("warningMessages", new JSONArray());
        host.backend.updateUser("u-5", new JSONObject().put("profile", profile));
        verify.findViewById(R.id.refresh).performClick();
        host.waitForActivity(HomeActivity.class);
        // 0 is the fallback for a missing extra, so a result intent without ACTIVITY_RESULT fails
        // the assertion instead of passing.
        assertEquals(1101, shadowOf(verify).getResultIntent().getIntExtra(Constants.ResultKeys.ACTIVITY_RESULT.toString(), 0));
    }

    private JSONObject user(String id) {
        try {
            return host.backend.user(id);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so that this helper can be called
            // inside the boolean lambdas given to waitFor.
            throw new IllegalStateException(e);
        }
    }

    private JSONArray selections(String id) {
        // Scans profile.properties for the entry whose propertyType is VehicleType and returns its
        // selections. With no such entry, the empty array makes waitFor keep polling instead of
        // failing. A record with no properties array would throw NullPointerException here.
        JSONArray props = user(id).optJSONObject("profile").optJSONArray("properties");
        for (int i = 0; i < props.length(); i++)
            if (props.optJSONObject(i).optString("propertyType").equals("VehicleType"))
                return props.optJSONObject(i).optJSONArray("selections");
        return new JSONArray();
    }

    /** A photo in the gallery (its content Uri): a 350x400 JPEG. */
    private static Uri picture(Activity activity) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(350, 400, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The JPEG bytes are made once, while the supplier hands out a new ByteArrayInputStream on
        // each open, so the Uri can be read more than once from the start.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        return uri;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        // Climbs from the label to the first ancestor with a click listener, so a TextView inside
        // a clickable row still triggers the row. The loop stops at the root, whose parent is not
        // a View, and then fails with AssertionError.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("nothing clickable shows " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first in child order: the first TextView whose whole text equals the string wins,
        // and partial matches do not count. Buttons extend TextView, so they match too.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
