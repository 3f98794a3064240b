/*
 * Builds a horizontal row of buttons from labels and styles them so that at most one index is
 * drawn pushed. addButtons appends buttons and restyles the whole row. A tap on a segment other
 * than the pushed one calls setPushedButtonIndex and then the listener with that index.
 * updateButtons redraws every background and text colour from pushedIndex, which starts at -1 for
 * none pushed and is reset by clearButtons together with the views.
 */
package com.torravan.common.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torravan.common.R;

/**
 * Row of joined buttons of which one is pushed at a time (iOS style segmented control). A tap on
 * another segment pushes it and reports its index; setPushedButtonIndex pushes without reporting.
 */
public class SegmentedButton extends LinearLayout {

    private static final int PUSHED_TEXT_COLOR = Color.WHITE;

    private OnClickListenerSegmentedButton listener;
    /**
     * -1 matches no child, so before any push and after clearButtons every segment is drawn
     * outlined; setPushedButtonIndex takes any int, and an index outside the children behaves the
     * same way.
     */
    private int pushedIndex = -1;
    private final float density;

    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        this.listener = listener;
    }

    public void clearButtons() {
        removeAllViews();
        pushedIndex = -1;
    }

    public void addButtons(String... labels) {
        for (String label : labels) {
            final Button button = new Button(getContext());
            button.setText(label);
            button.setAllCaps(false);
            button.setSingleLine(true);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // 8 dp of side padding converted to pixels, e.g. 16 px at density 2.0; the minimum
            // sizes below are zeroed so the default button minimums do not stretch short segments.
            int pad = (int) (8 * density);
            button.setPadding(pad, 0, pad, 0);
            button.setMinHeight(0);
            button.setMinimumHeight(0);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(button, params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read from the view at tap time rather than captured in the
                    // loop, so it stays right when buttons are added later; a tap on the segment
                    // already pushed does nothing.
                    int index = indexOfChild(v);
                    if (index != pushedIndex) {
                        setPushedButtonIndex(index);
                        if (listener != null)
                            listener.onClick(index);
                    }
                }
            });
        }
        // Restyling every button, not just the new ones, moves the rounded right corners from the
        // old last segment to the new one.
        updateButtons();
    }

    public void setPushedButtonIndex(int index) {
        pushedIndex = index;
        updateButtons();
    }

    private void updateButtons() {
        int count = getChildCount();
        float r = 5 * density;
        // The header bars are white: the pushed segment is filled in the theme colour, the others are outlined.
        int line = getResources().getColor(R.color.primary);
        for (int i = 0; i < count; i++) {
            Button button = (Button) getChildAt(i);
            boolean pushed = i == pushedIndex;
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke(Math.max(1, (int) density), line);
            bg.setColor(pushed ? line : Color.TRANSPARENT);
            // Only the outer ends are rounded. The radii array holds x/y pairs for top-left,
            // top-right, bottom-right and bottom-left, so the first segment rounds its left pairs
            // and the last its right pairs, and a single button gets all four. At density 2.0, r
            // is 10 px.
            float left = i == 0 ? r : 0;
            float right = i == count - 1 ? r : 0;
            bg.setCornerRadii(new float[] { left, left, right, right, right, right, left, left });
            button.setBackground(bg);
            button.setTextColor(pushed ? PUSHED_TEXT_COLOR : line);
            button.setSelected(pushed);
        }
    }

    public interface OnClickListenerSegmentedButton {
        public void onClick(int index);
    }
}
