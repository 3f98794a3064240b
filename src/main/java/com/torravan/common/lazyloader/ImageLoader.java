/*
 * loadImage checks the static memory cache first; otherwise it shows the placeholder and hands the
 * work to a three-thread pool. On that pool the image file is read or downloaded, decoded with
 * subsampling, optionally cropped round, cached, and posted back to the main thread. A static weak
 * map from each view to its latest URL is checked before and after the background work, so a view
 * reused for another URL is left alone. Memory keys combine URL, size and transformation, so
 * loaders with different settings share the cache without mixing results.
 */
package com.torravan.common.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.torravan.common.imagedownloader.ImageDownloader;
import com.torravan.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads image URLs into ImageViews off the UI thread. Downloads are kept in a FileCache folder, decoded
 * bitmaps (scaled to about width x height, optionally made round) in a memory cache shared by all loaders.
 */
public class ImageLoader implements ImageDownloader.ImageDownloaderCacheDelegateModel {

    public enum TransformationType {
        Circle,
        RoundedCorner
    }

    private static final String TAG = "ImageLoader";
    private static final String DEFAULT_FOLDER = "Images";

    /**
     * Capacity is one eighth of the heap limit in bytes, capped to int range, and sizeOf counts
     * each bitmap's pixel bytes; e.g. a 64 MB limit gives 8 MB, room for about eight 1000x250
     * ARGB_8888 images of 1 MB each.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
    /**
     * Daemon threads do not keep the process alive; at most three images load at once and further
     * tasks wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });
    // Last URL asked for each view, so a recycled row never shows an older image.
    private static final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final FileCache fileCache;
    private final int width;
    private final int height;
    private final TransformationType transformation;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context, int width, int height) {
        this(DEFAULT_FOLDER, context, width, height, null);
    }

    public ImageLoader(Context context, int width, int height, TransformationType type) {
        this(DEFAULT_FOLDER, context, width, height, type);
    }

    public ImageLoader(String folder, Context context, int width, int height, TransformationType type) {
        this.fileCache = new FileCache(folder, context, true);
        this.width = width;
        this.height = height;
        this.transformation = type;
    }

    /**
     * Shows defaultResId at once and while loading; it stays when the URL is empty or the load fails.
     */
    public void loadImage(final String url, final int defaultResId, final ImageView imageView) {
        // An empty URL also drops the view's entry, so an earlier load still in flight for this
        // view finds no match and does not replace the placeholder.
        if (url == null || url.trim().isEmpty()) {
            viewUrls.remove(imageView);
            imageView.setImageResource(defaultResId);
            return;
        }
        // Recorded before the cache check, so any worker still holding an earlier URL for this
        // view fails its comparison.
        viewUrls.put(imageView, url);
        Bitmap cached = cachedImageForURLPath(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(defaultResId);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the download entirely when the view was given another URL while the task
                // waited in the queue.
                if (!url.equals(viewUrls.get(imageView)))
                    return;
                final Bitmap bitmap = getBitmap(url);
                // Cached even if the view has moved on, so a later request with the same URL and
                // settings is served from memory.
                if (bitmap != null)
                    cacheImage(bitmap, url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the view may have been given a
                        // new URL during the download; on failure the placeholder already shown
                        // stays.
                        if (bitmap != null && url.equals(viewUrls.get(imageView)))
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Forgets the URL: its downloaded file and every decoded size of it, so the next load downloads again.
     */
    public void clearFromCache(String url) {
        if (url == null)
            return;
        // Every memory key for this URL starts with url + "#", so this removes all sizes and
        // transformations from every loader; iterating the snapshot copy lets entries be removed
        // from the cache. The file is deleted only from this loader's folder.
        String prefix = url + "#";
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.startsWith(prefix))
                memoryCache.remove(key);
        }
        getCacheFile(url).delete();
    }

    @Override
    public Bitmap cachedImageForURLPath(String urlPath) {
        return memoryCache.get(memoryKey(urlPath));
    }

    @Override
    public void cacheImage(Bitmap image, String urlPath) {
        if (image != null && urlPath != null)
            memoryCache.put(memoryKey(urlPath), image);
    }

    private String memoryKey(String url) {
        // For example, url#200x200#Circle; a null transformation gives #null at the end.
        return url + "#" + width + "x" + height + "#" + transformation;
    }

    private File getCacheFile(String url) {
        return new File(fileCache.getCacheDir(), String.valueOf(url.hashCode()));
    }

    private Bitmap getBitmap(String url) {
        File file = getCacheFile(url);
        // A readable file on disk skips the network; a missing or undecodable file triggers a
        // fresh download that replaces it.
        Bitmap bitmap = decodeFile(file);
        if (bitmap == null) {
            try {
                download(url, file);
                bitmap = decodeFile(file);
            } catch (IOException e) {
                // The cached file is deleted so the next request starts with a fresh download.
                file.delete();
                Log.e(TAG, e.getMessage() + " At getBitmap(...) of ImageLoader");
                return null;
            }
        }
        if (bitmap == null)
            return null;
        if (transformation == TransformationType.Circle)
            return makeRound(bitmap, true);
        if (transformation == TransformationType.RoundedCorner)
            return makeRound(bitmap, false);
        return bitmap;
    }

    private void download(String url, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        // The bytes go to a per-thread .part file that is renamed into place only when complete,
        // so decodeFile does not read a half-written image, even when two threads fetch the same
        // URL.
        File temp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        try {
            // Any status of 400 or above becomes an IOException, which getBitmap catches.
            if (conn.getResponseCode() >= 400)
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!temp.renameTo(file))
            throw new IOException("Cannot store " + file.getPath());
    }

    /**
     * Decodes with the largest power-of-two reduction that keeps the image at least width x height.
     */
    private Bitmap decodeFile(File file) {
        if (!file.exists())
            return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // The first pass reads only the dimensions; non-positive values mean the file is not a
        // decodable image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;
        // Doubles sample while the halved image still covers the target on both axes. For
        // 1600x1200 at a 300x300 target, 800x600 and 400x300 qualify and 200x150 does not, so
        // sample is 4 and the decode is 400x300. A zero or negative width or height keeps sample
        // at 1.
        int sample = 1;
        while (width > 0 && height > 0
                && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height)
            sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Centre-crops to width x height (a square for a circle) and clips to a circle or a rounded rectangle.
     */
    private Bitmap makeRound(Bitmap source, boolean circle) {
        int w = width > 0 ? width : source.getWidth();
        int h = height > 0 ? height : source.getHeight();
        if (circle)
            w = h = Math.min(w, h);
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The larger scale makes the source cover the whole output, and the translation centres
        // it, cropping the overflow. E.g. a 400x300 source drawn into 200x200 scales by 0.667 to
        // about 267x200 and shifts left by about 33 px.
        float scale = Math.max((float) w / source.getWidth(), (float) h / source.getHeight());
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - source.getWidth() * scale) / 2f, (h - source.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        RectF rect = new RectF(0, 0, w, h);
        if (circle) {
            canvas.drawOval(rect, paint);
        } else {
            float radius = Math.min(w, h) / 8f;
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        return output;
    }
}
