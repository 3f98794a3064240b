/*
 * Checks the gallery-to-profile-picture path from start to finish. The test writes a solid blue
 * 400 by 300 JPEG, signs in, and opens the picture screen from the settings drawer. It then picks
 * the gallery item from the menu and answers the pick request with the file's URI. It then reads
 * the uploaded image back from the profileImage URL that the backend holds for the user to check
 * the crop size. Finally it waits until the on-screen thumbnail's centre pixel is close to the
 * same blue.
 */
package com.torravan.common.soundcloud.crop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A picture picked from the gallery is cropped to the profile's aspect (35:40), uploaded, and shown (ImageLoader) from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    /**
     * An RGB value with no alpha byte. It paints the source picture and is also the colour
     * expected at the thumbnail's centre.
     */
    private static final int BLUE = 0x3366CC;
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
    public void pickedLandscapePictureIsUploadedCroppedTo35By40() throws Exception {
        File picked = new File(host.app.getCacheDir(), "gallery.jpg");
        // A landscape source, 400 wide by 300 high, so the 35:40 crop has to cut width rather than
        // height.
        BufferedImage photo = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(new java.awt.Color(BLUE));
        g.fillRect(0, 0, 400, 300);
        ImageIO.write(photo, "jpg", picked);
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");

        Host.tapDrawerRow(home, home.getString(R.string.settings));
        host.waitFor("the profile list", () -> Host.row(home.getWindow().getDecorView(), "Profile picture") != null);
        Host.row(home.getWindow().getDecorView(), "Profile picture").performClick();
        host.waitFor("the picture screen", () -> home.findViewById(R.id.change_pic) != null && home.findViewById(R.id.change_pic).isShown());
        home.findViewById(R.id.change_pic).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1); // Select from gallery

        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        // Answers the pick request as the gallery would, with RESULT_OK and the picked file's URI
        // as data, which starts the crop and upload.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Polls the backend's record for u-1 until the upload has set a non-empty profileImage.
        host.waitFor("the uploaded picture", () -> !user().optString("profileImage").isEmpty());
        BufferedImage uploaded;
        try (InputStream in = new URL(user().getString("profileImage")).openStream()) {
            uploaded = ImageIO.read(in);
        }
        assertEquals(300, uploaded.getHeight());
        // The height stays 300, so the width is 300 * 35 / 40 = 262.5, which comes out as 262.
        // That fits inside the 400-pixel source width.
        assertEquals(262, uploaded.getWidth()); // 300 * 35 / 40

        // and the screen shows it, loaded from the server
        ImageView thumb = home.findViewById(R.id.user_thumbnail);
        // A colour match is used instead of an exact one because the image goes through JPEG and
        // is decoded again.
        host.waitFor("the new picture on screen", () -> thumb.getDrawable() instanceof BitmapDrawable && near(BLUE, centre(thumb)));
    }

    private static int centre(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the middle pixel of the bitmap behind the drawable; the test is only checking
        // one flat colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Compares the red, green and blue channels separately, each within a difference of less than
     * 8; the alpha byte of argb is ignored.
     */
    private static boolean near(int rgb, int argb) {
        return Math.abs(Color.red(rgb) - Color.red(argb)) < 8 && Math.abs(Color.green(rgb) - Color.green(argb)) < 8
                && Math.abs(Color.blue(rgb) - Color.blue(argb)) < 8;
    }

    /**
     * Wraps the checked JSONException so this can be called inside waitFor's lambda, which cannot
     * throw it.
     */
    private org.json.JSONObject user() {
        try {
            return host.backend.user("u-1");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the row of the home screen's drawer with that title, bringing it into the list first. */

    /** The list row (child of an AdapterView) under root that shows the text. */
}
