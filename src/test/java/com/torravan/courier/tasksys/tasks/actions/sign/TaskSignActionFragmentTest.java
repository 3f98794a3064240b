/*
 * Opens the signature action at a point outside any picked group, types a recipient name and draws
 * a stroke on the pad with synthetic touch events. It sends once Done enables and expects the task
 * to pass on the server.
 */
package com.torravan.courier.tasksys.tasks.actions.sign;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sign action: the name of the recipient and the signature are sent. */
@Config(qualifiers = "+h2000dp")
public class TaskSignActionFragmentTest extends TSModeTest {

    private static final int PASSED = 3;

    @Test
    public void aNamedSignatureIsSent() {
        r.openPoint(null, "9 Bedok North");
        r.tap("Signature");
        host.waitFor("the sign page", () -> r.view(R.id.sign_view) != null);
        assertTrue(r.shows("Sign here"));
        assertFalse(r.view(R.id.done).isEnabled());
        android.widget.EditText name = r.view(R.id.recipient_name);
        name.requestFocus();
        name.setText("Ravi Kumar");
        View pad = r.view(R.id.sign_view);
        // All four events share one down time and space their event times 50 ms apart. Together
        // they form one gesture: a down, two moves, then an up.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 110, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 110, 20, 0));
        // Done is expected to enable once both the name and the stroke are in.
        host.waitFor("Done enabled", () -> r.view(R.id.done).isEnabled());
        r.tap(R.id.done);
        host.waitFor("signed", () -> r.serverStatus("t-4") == PASSED);
    }
}
