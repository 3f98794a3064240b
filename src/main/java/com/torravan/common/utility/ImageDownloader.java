package com.torravan.common.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.torravan.common.lazyloader.ImageLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for camera and signature images, and in-place shrinking of taken photos before upload.
 * (Not the interface holder common.imagedownloader.ImageDownloader.)
 */
public class ImageDownloader {

    /** Longest side, in pixels, of an image after resizing. */
    private static final int MAX_IMAGE_SIDE = 1024;
    private static final int JPEG_QUALITY = 85;

    /**
     * A new, empty, uniquely named JPEG file for the camera to write into.
     */
    public static File getImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", getImageDir(context));
    }

    /**
     * The image file with the given name; an existing one is reused (and overwritten by the caller).
     */
    public static File getImageFile(Context context, String name) throws IOException {
        File file = new File(getImageDir(context), name);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Unable to create image file " + file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Shrinks the image file at uri in place, keeping its aspect ratio and turning it upright.
     */
    public static void aspectResizeImageOperation(Context context, Uri uri) {
        reSampleImageOperation(context, uri, uri);
    }

    /**
     * Decodes src scaled down to at most MAX_IMAGE_SIDE, upright, and writes it to dst as JPEG.
     */
    public static void reSampleImageOperation(Context context, Uri src, Uri dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = open(context, src);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Unable to read image " + src);
            }

            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = open(context, src);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            in = open(context, src);
            int rotation = getExifRotation(in);
            in.close();
            in = null;
            if (bitmap == null) throw new IOException("Unable to decode image " + src);

            float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(rotation);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            out = ContentResolver.SCHEME_CONTENT.equals(dst.getScheme())
                    ? context.getContentResolver().openOutputStream(dst)
                    : new FileOutputStream(dst.getPath());
            result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            if (result != bitmap) result.recycle();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At reSampleImageOperation(...) of ImageDownloader");
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Drops the cached copy of the image at url, so it is downloaded again.
     */
    public static void clearFromCache(Context context, String url) {
        new ImageLoader(context, MAX_IMAGE_SIDE, MAX_IMAGE_SIDE).clearFromCache(url);
    }

    private static File getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), "Pictures");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private static int getExifRotation(InputStream in) throws IOException {
        int orientation = new ExifInterface(in).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Gallery picks come as content Uris, camera and crop files as file Uris. */
    private static InputStream open(Context context, Uri uri) throws IOException {
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                ? context.getContentResolver().openInputStream(uri)
                : new FileInputStream(uri.getPath());
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
