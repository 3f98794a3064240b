package com.torravan.common.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour inversion of signature images (each RGB channel becomes 255 minus itself; alpha kept).
 */
public class ImageUtils {

    private static final float[] INVERT_MATRIX = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0
    };

    /**
     * Returns a new inverted bitmap; the source is left as it is. A null source gives null.
     */
    public static Bitmap invert(Bitmap src) {
        if (src == null) return null;
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(INVERT_MATRIX)));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }

    public static Bitmap createInvertedBitmap(Bitmap src) {
        return invert(src);
    }
}
