/*
 * Extends SwipeRefreshLayout to track the id of the active touch pointer and to let any thread
 * show or hide the refresh indicator. Both touch handlers update mActivePointerId from the masked
 * action and then pass the event to the superclass. The exception is onTouchEvent: when an up or
 * cancel event does not contain the active id, it returns false without calling the superclass.
 * startRefreshing and stopRefreshing call setRefreshing directly on the main thread and post it to
 * the view otherwise.
 */
package com.torravan.common.customwidget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

public class SwipeRefreshLayoutX extends SwipeRefreshLayout {

    private static final int INVALID_POINTER = -1;
    /**
     * Holds a pointer id, which stays fixed while a finger is down, not an index, which can shift;
     * INVALID_POINTER (-1) means no pointer is being followed.
     */
    private int mActivePointerId = INVALID_POINTER;
    private static final String TAG = "ash_srl";

    public SwipeRefreshLayoutX(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index bits, so a pointer up or pointer down matches its case
        // whichever finger caused it.
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "Intercept Action Up Called!!!");
                mActivePointerId = INVALID_POINTER;
                break;

            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "Intercept Action Down Called!!!");
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                Log.i(TAG, "Intercept Action Pointer Up Called!!!");
                onSecondaryPointerUp(ev);
                break;

            // A new finger is not adopted while intercepting; only onTouchEvent makes it the
            // active pointer.
            case MotionEventCompat.ACTION_POINTER_DOWN:
                break;
        }
        // The interception decision is always the superclass's; the cases above only keep the
        // pointer id current.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnVal = false;

        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // findPointerIndex gives -1 when the id is not in the event, for example
                // INVALID_POINTER after an earlier cancel, and the check below catches that.
                final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
                final int pointerCount = MotionEventCompat.getPointerCount(event);

                Log.e(TAG, "Pointer Index => "+pointerIndex+" Pointer Count => "+pointerCount+" Active Pointer ID => "+mActivePointerId);

                // The early return skips super.onTouchEvent for this event and leaves
                // mActivePointerId unchanged.
                if (pointerIndex < 0 || pointerIndex >= pointerCount) {
                    Log.e(TAG, "Got ACTION_UP event but have an invalid active pointer id.");
                    return returnVal;
                }

                mActivePointerId = INVALID_POINTER;
                break;

            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "Action Down Called!!!");
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                Log.i(TAG, "Action Pointer Up Called!!!");
                onSecondaryPointerUp(event);
                break;

            case MotionEventCompat.ACTION_POINTER_DOWN:
                Log.i(TAG, "Action Pointer Down Called!!!");
                // The finger that just went down becomes active; its index from getActionIndex is
                // turned into its id.
                final int index = MotionEventCompat.getActionIndex(event);
                mActivePointerId = MotionEventCompat.getPointerId(event, index);
                break;
        }
        returnVal = super.onTouchEvent(event);
        return returnVal;
    }

    /**
     * If the lifted pointer was the active one, the other is chosen: lifting index 0 picks index
     * 1, any other picks index 0. For example, with ids 3 and 5 at indexes 0 and 1, lifting id 3
     * makes id 5 active.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * When Utils.isMainThread() is false, setRefreshing is posted to the view's message queue, so
     * the method returns before the indicator changes.
     */
    public void startRefreshing() {
        if (Utils.isMainThread()) {
            setRefreshing(true);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            });
        }
    }

    public void stopRefreshing() {
        if (Utils.isMainThread()) {
            setRefreshing(false);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            });
        }
    }

}
