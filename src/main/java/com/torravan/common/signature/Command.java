package com.torravan.common.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of a drawing tool on the signature canvas: owns the paint and tells whether a stroke was made.
 */
public abstract class Command {

    protected Context context;
    protected Paint paint;
    protected boolean containsDrawing;

    public Command(Context context, Paint p) {
        this.context = context;
        // A copy, so the tool's stroke settings never change the view's fill paint.
        this.paint = new Paint(p);
        defaultPaint();
    }

    protected abstract void defaultPaint();

    public void draw(Canvas canvas) {
    }

    public void touchDown(float x, float y) {
    }

    public void touchMove(float x, float y) {
    }

    public void touchUp(float x, float y) {
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    protected void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    protected void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public boolean isContainsDrawing() {
        return containsDrawing;
    }
}
