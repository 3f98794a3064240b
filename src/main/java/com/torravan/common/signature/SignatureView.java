/*
 * Provides a touch signature pad: touches go to a PencilDraw command that paints strokes onto an
 * off-screen bitmap shown as the view's image. onSizeChanged and clear() create that bitmap,
 * copying sourceBitmap when one exists so a finished signature survives a resize. After a stroke
 * that drew content, the bitmap is copied into sourceBitmap and the listener is told. onTouch
 * draws on mCanvas, so it needs onSizeChanged to have run first.
 */
package com.torravan.common.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SignatureView extends ImageView implements View.OnTouchListener {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private Command command;
    private Bitmap sourceBitmap;
    private int currW, currH;
    private boolean containsDrawing;
    private int currTool;
    private int commandColor = Color.BLUE;
    private int angle;
    private Context context;
    private static final String TAG = "ash_signature";
    private SignatureViewListener listener;

    public SignatureView(Context context) {
        super(context);
        this.context = context;
        setDefaults();

    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDefaults();
    }

    /**
     * Swaps in a mutable copy of source, recycling the old copy first; a null source changes
     * nothing. It also marks the view as signed, so a bitmap supplied from outside makes
     * hasSignature true.
     */
    public void setSourceBitmap(Bitmap source) {
        if (source != null) {
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            System.gc();
            sourceBitmap = source.copy(source.getConfig(), true);
            containsDrawing = true;
        }
    }

    /**
     * Builds a fresh pencil in the stored command colour and a new transparent fill paint, so a
     * colour set by setForegroundColor is lost; mCanvas may still be null here, and the PencilDraw
     * constructor does not keep it anyway.
     */
    private void setDefaults() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        mPaint = getDefaultPaint();
        command = new PencilDraw(context, mPaint, mCanvas);
        command.setColor(commandColor);
        containsDrawing = false;
        angle = 0;
    }

    public void setSignatureListener(SignatureViewListener l) {
        listener = l;
    }

    private Paint getDefaultPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(Color.TRANSPARENT);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /**
     * sourceBitmap must be dropped before createBitmap, or the old signature would be copied back
     * instead of a blank bitmap of the last size being made; setDefaults resets the flag, so
     * hasSignature returns false afterwards.
     */
    public void clear() {
        setDefaults();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        System.gc();
        createBitmap(currW, currH);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        currW = w;
        currH = h;
        createBitmap(currW, currH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Makes a blank ARGB_8888 bitmap of w by h, or a mutable copy of sourceBitmap that ignores w
     * and h, then binds a new canvas and shows it. The old bitmap is recycled first, so bitmaps
     * returned earlier by getBitmap or setMainMode become unusable. w and h must be positive, as
     * Bitmap.createBitmap rejects zero sizes.
     */
    private void createBitmap(int w, int h) {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
        if (sourceBitmap == null)
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        else
            mBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        mCanvas = new Canvas();
        mCanvas.setBitmap(mBitmap);
        setImageBitmap(mBitmap);
    }

    public Paint getmPaint() {
        return mPaint;
    }

    public void setmPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        Log.d("ash_check", "Set Angle == " + angle);
        this.angle = angle;
        invalidate();
    }

    public int getCurrTool() {
        return currTool;
    }

    public void setCurrTool(int currTool) {
        this.currTool = currTool;
    }


    /**
     * Always consumes the event; down, move and up each pass the point to the command and repaint
     * its whole path onto mCanvas, while other actions such as cancel are ignored.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("ash_check", "Start X == " + x + " Y == " + y);
                if (!command.isContainsDrawing()) {/*- Fill the canvas with the foreground paint before the first stroke ----*/
                    // With the default transparent paint this leaves the pixels unchanged; a
                    // colour from setForegroundColor tints the whole bitmap before the stroke.
                    mCanvas.drawPaint(mPaint);
                }
                command.touchDown(x, y);
                command.draw(mCanvas);
                if (listener != null)
                    listener.startSignature();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                command.touchMove(x, y);
                command.draw(mCanvas);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                command.touchUp(x, y);
                command.draw(mCanvas);
                invalidate();
                // If the command still reports no content, e.g. a first tap that never moved past
                // the tolerance, hasSignature stays false and endSignature is not sent.
                if (command.isContainsDrawing()) {
                    containsDrawing = true;
                    notifyEndSignature();
                }
                break;
        }

        return true;
    }

    private void notifyEndSignature() {
        // Keeping this copy lets a later resize restore the strokes instead of starting blank.
        setSourceBitmap(mBitmap);
        if (listener != null)
            listener.endSignature();
    }

    /**
     * Rebinds the current bitmap to both the image and the canvas and returns it; the next clear
     * or size change recycles it.
     */
    public Bitmap setMainMode() {
        setImageBitmap(mBitmap);
        mCanvas.setBitmap(mBitmap);
        return mBitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    /**
     * Used by the fill at the next touch-down; clear() resets it to transparent.
     */
    public void setForegroundColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Stored as well, because clear() builds a new command that takes its colour from this field.
     */
    public void setCommandColor(int color) {
        commandColor = color;
        command.setColor(color);
    }

    public boolean hasSignature() {
        return containsDrawing;
    }


    /**
     * startSignature fires on each touch-down; endSignature fires after a stroke, once the bitmap
     * has been copied, whenever the command holds content.
     */
    public interface SignatureViewListener {
        public void startSignature();

        public void endSignature();
    }
}
