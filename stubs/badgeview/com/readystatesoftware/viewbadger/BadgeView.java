// Stand-in for android-viewbadger BadgeView: a TextView badge laid over one tab of a TabWidget, hidden until show().
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;

    private int position = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;

    /**
     * Wraps tab number index of target in a FrameLayout that holds the tab and this badge.
     */
    public BadgeView(Context context, TabWidget target, int index) {
        super(context);
        // No background is set here, so the badge is white text over whatever lies beneath;
        // android-viewbadger's default is a rounded red background.
        setTextColor(Color.WHITE);
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);

        View tab = target.getChildTabViewAt(index);
        ViewGroup.LayoutParams tabParams = tab.getLayoutParams();
        target.removeView(tab);
        FrameLayout container = new FrameLayout(context);
        container.addView(tab, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        target.addView(container, index, tabParams);
        applyLayout();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyLayout();
    }

    /**
     * Margins in dip from the badge's corner of the tab.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = dipToPixels(horizontal);
        verticalMargin = dipToPixels(vertical);
        applyLayout();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null)
            return;
        // Any position other than POSITION_TOP_LEFT lands top right here; android-viewbadger also
        // places badges at the bottom corners and the centre.
        if (position == POSITION_TOP_LEFT) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.setMargins(horizontalMargin, verticalMargin, 0, 0);
        } else {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.setMargins(0, verticalMargin, horizontalMargin, 0);
        }
        setLayoutParams(params);
    }

    private int dipToPixels(int dip) {
        return Math.round(dip * getResources().getDisplayMetrics().density);
    }
}
