package com.torravan.common.crypto;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells whether the soft keyboard is shown over an activity: after each layout the visible part of its
 * window is compared with the window height; a gap of more than 100dp counts as the keyboard.
 */
public class KeyboardStatusDetector {

    private static final int KEYBOARD_MIN_DP = 100;
    private boolean keyboardVisible = false;

    public KeyboardStatusDetector() {
    }

    public void registerActivity(Activity activity) {
        final View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        final float density = activity.getResources().getDisplayMetrics().density;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int hidden = root.getRootView().getHeight() - visible.height();
                keyboardVisible = hidden > KEYBOARD_MIN_DP * density;
            }
        });
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }
}
