package com.torravan.courier.tasksys.tasks;

import android.content.Intent;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tasks at a point, as cards of like tasks with their actions, a call button and the rest of a long card. */
@Config(qualifiers = "+h1400dp")
public class ATSCombinedTaskFragmentTest extends TSModeTest {

    @Test
    public void tasksAtAPointWithCallAndMoreTasks() {
        r.home();
        r.tab("To do");
        r.pick(R.id.group_list, "Tomorrow");
        r.tap("20 Kallang Rd");
        r.waitShows("Stop 1 of 2");
        r.waitShows("T-10");
        assertTrue(r.shows("T-11"));
        assertTrue(r.shows("Handed over"));
        assertTrue(r.shows("PKG-10"));

        r.tap("Call");
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+65 9111 2222", dial.getDataString());

        r.tap("1 more task");
        r.waitShows("T-17");
    }
}
