/*
 * Does all its work in onCreate and finishes at once. crop reads the image size, decodes it
 * downsampled, turns it upright via getRotation, cuts the centred aspect rectangle and writes a
 * JPEG at quality 90. Any IOException, RuntimeException or OutOfMemoryError becomes a RESULT_ERROR
 * result carrying the throwable.
 */
package com.torravan.common.soundcloud.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screenless activity behind Crop.start(): crops the source image around its centre to the asked aspect
 * (upright per its EXIF orientation, longest side at most MAX_SIZE), writes it as JPEG to the output Uri
 * and finishes with the result. Declared in the manifest with Theme.NoDisplay.
 */
public class CropImageActivity extends Activity {

    private static final int MAX_SIZE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // Missing Uris are raised as an IOException so they reach the same error result as a
            // failed crop.
            if (source == null || output == null)
                throw new IOException("Crop needs a source and an output Uri");
            // A missing aspect extra reads as 0, and crop then keeps the whole image.
            crop(source, output, intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0), intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0));
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            Log.e(e.getMessage() + " At onCreate(...) of CropImageActivity");
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri source, Uri output, int aspectX, int aspectY) throws IOException {
        ContentResolver resolver = getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass reads only the size without allocating pixels, so the sample size is known
        // before the real decode.
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            throw new IOException("Not an image: " + source);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles until the longest side fits. For a 5000 by 3000 image, 5000/2 =
        // 2500 is still above 2048 and 5000/4 = 1250 is not, so it decodes at sample 4, about 1250
        // by 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE)
            options.inSampleSize *= 2;
        in = resolver.openInputStream(source);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null)
            throw new IOException("Cannot decode " + source);

        int rotation = getRotation(source);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // Read after rotating, since 90 and 270 swap width and height.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = h;
        // For 1250 by 750 at 1:1, 1250 > 750, so cropW = 750 and the cut starts at x = 250, y = 0.
        // The long casts keep the products from overflowing int.
        if (aspectX > 0 && aspectY > 0) {
            // widest rectangle of aspectX:aspectY that fits
            if ((long) w * aspectY > (long) h * aspectX)
                cropW = Math.max(1, h * aspectX / aspectY);
            else
                cropH = Math.max(1, w * aspectY / aspectX);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);

        OutputStream out = resolver.openOutputStream(output);
        if (out == null)
            throw new IOException("Cannot write " + output);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private int getRotation(Uri source) {
        try {
            ExifInterface exif;
            // File Uris give a path. Other schemes need the stream constructor, which exists only
            // from API 24; below that the image is taken as upright.
            if (ContentResolver.SCHEME_FILE.equals(source.getScheme())) {
                exif = new ExifInterface(source.getPath());
            } else if (Build.VERSION.SDK_INT >= 24) {
                InputStream in = getContentResolver().openInputStream(source);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            // Mirrored or transposed orientations fall to the default and are not rotated.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable EXIF block means no rotation rather than a failed crop.
            return 0;
        }
    }
}
