/*
 * Builds one finger stroke as a smoothed path and paints it onto a canvas. touchDown starts a new
 * path, touchMove adds curve segments once the finger has moved far enough, and draw paints the
 * whole path so far. The last accepted point is kept between calls, so each stroke must begin with
 * touchDown.
 */
package com.torravan.common.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

public class PencilDraw extends Command {

    private Path path;
    /**
     * Smallest move on either axis, in canvas units, that adds a segment; smaller jitter is
     * dropped and containsDrawing stays unchanged.
     */
    private static final float TOUCH_TOLERANCE = 20f;
    private float mX, mY;

    public PencilDraw(Context context, Paint p, Canvas canvas) {
        super(context, p);
        path = new Path();
    }

    @Override
    protected void defaultPaint() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        setColor(Color.BLUE);
        setStyle(Paint.Style.STROKE);
        setStrokeWidth(1f);
        containsDrawing = false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Log.d("ash_check", "Pencil Draw Called");
        canvas.drawPath(path, paint);
    }

    @Override
    public void touchDown(float x, float y) {
        super.touchDown(x, y);
        path.reset();
        path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    @Override
    public void touchMove(float x, float y) {
        super.touchMove(x, y);
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the last point to the midpoint; e.g. from (0,0) a move to (30,10)
            // passes the tolerance and adds a curve controlled by (0,0) ending at (15,5).
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            containsDrawing = true;

        }
    }

    @Override
    public void touchUp(float x, float y) {
        super.touchUp(x, y);
    }
}
