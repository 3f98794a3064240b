/*
 * Draws an index bar over the right edge of the list and turns touches on it into jumps. The
 * sections come from the adapter's SectionIndexer, looked up through a header wrapper if there is
 * one, and they are fetched again on every draw and touch. A touch in the bar is intercepted,
 * mapped to a section by its height, scrolled to with setSelection and previewed large in the
 * middle until the finger lifts.
 */
package com.torravan.common.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * ListView with an A-Z index bar on its right edge when fast scroll is enabled. The bar shows the
 * sections of the adapter's SectionIndexer; touching a letter jumps to getPositionForSection and shows
 * the letter large in the middle of the list.
 */
public class IndexableListView extends ListView {

    /**
     * Set by the setFastScrollEnabled override, which does not call super, so the platform fast
     * scroller stays off.
     */
    private boolean indexEnabled = false;
    /**
     * True from a press inside the bar until ACTION_UP or ACTION_CANCEL.
     */
    private boolean indexing = false;
    /**
     * -1 means no preview letter is drawn.
     */
    private int touchedSection = -1;
    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(0x40000000);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(11 * density);
        previewPaint.setColor(0x99000000);
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(40 * density);
    }

    /**
     * Turns the index bar on or off (instead of the platform fast scroller).
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        // Redraws so the bar appears or disappears at once.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after the list itself so the bar sits over the rows.
        super.draw(canvas);
        Object[] sections = getSections();
        if (!indexEnabled || sections == null || sections.length == 0)
            return;

        RectF bar = barRect();
        float r = 5 * density;
        canvas.drawRoundRect(bar, r, r, barPaint);
        // The bar's height is split evenly among the sections.
        float cell = bar.height() / sections.length;
        // Baseline offset that centres each letter in its cell; ascent is negative. For a 30px
        // cell with ascent -10 and descent 3, the text is 13px high and the offset is 17/2 + 10 =
        // 18.5.
        float offset = (cell - (letterPaint.descent() - letterPaint.ascent())) / 2 - letterPaint.ascent();
        for (int i = 0; i < sections.length; i++)
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + cell * i + offset, letterPaint);

        // The bounds check covers a section list that shrank while a letter was being held.
        if (indexing && touchedSection >= 0 && touchedSection < sections.length) {
            float size = 70 * density;
            RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            canvas.drawRoundRect(box, r, r, previewPaint);
            // Shifts the baseline so the letter's middle sits on the box's centre line.
            float baseline = box.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[touchedSection]), box.centerX(), baseline, previewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the press that lands on the bar keeps it away from the rows, so the moves that
        // follow reach onTouchEvent.
        if (indexEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN && inBar(ev.getX(), ev.getY()))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (indexEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (inBar(ev.getX(), ev.getY())) {
                        indexing = true;
                        jumpTo(ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (indexing) {
                        jumpTo(ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (indexing) {
                        indexing = false;
                        // Clearing the section hides the preview on the redraw.
                        touchedSection = -1;
                        invalidate();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void jumpTo(float y) {
        SectionIndexer indexer = getIndexer();
        Object[] sections = getSections();
        if (indexer == null || sections == null || sections.length == 0)
            return;
        RectF bar = barRect();
        // Divides the bar into equal cells. For example, with the bar top at 5, a height of 260
        // and 26 sections, each cell is 10 and y = 57 gives section 5. Drags above or below the
        // bar are clamped to the first or last section.
        int section = (int) ((y - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        touchedSection = section;
        int position = indexer.getPositionForSection(section);
        // A negative position from the indexer is skipped.
        if (position >= 0)
            setSelection(position + getHeaderViewsCount());
        invalidate();
    }

    private boolean inBar(float x, float y) {
        Object[] sections = getSections();
        return sections != null && sections.length > 0 && barRect().contains(x, y);
    }

    private RectF barRect() {
        float margin = 5 * density;
        float width = 20 * density;
        // 20dp wide, inset 5dp from the right, top and bottom edges; recomputed from the current
        // size on each call.
        return new RectF(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
    }

    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        // addHeaderView wraps the adapter, so the SectionIndexer is the wrapped adapter.
        if (adapter instanceof WrapperListAdapter)
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getIndexer();
        return indexer == null ? null : indexer.getSections();
    }
}
