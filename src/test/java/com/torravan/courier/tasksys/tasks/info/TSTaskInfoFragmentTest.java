/*
 * Opens task T-10 from its point and checks its detail page. It then switches to the parcels and
 * messages entries.
 */
package com.torravan.courier.tasksys.tasks.info;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** A task's info pages (detail, parcels, messages) from the local data. */
@Config(qualifiers = "+h1400dp")
public class TSTaskInfoFragmentTest extends TSModeTest {

    @Test
    public void detailParcelsAndMessagesOfATask() {
        r.home();
        r.tab("To do");
        r.pick(R.id.group_list, "Tomorrow");
        r.tap("20 Kallang Rd");
        r.tap("T-10");
        r.waitShows("Task T-10");
        // The visible texts serve as the failure message, so a missing name shows what was on
        // screen.
        assertTrue(r.texts().toString(), r.shows("Olivia Tan"));
        assertTrue(r.texts().toString(), r.shows("kim lee"));

        // Entries are matched by their upper-case labels.
        r.pick(R.id.info_list, "PARCELS");
        r.waitShows("Box A");
        r.pick(R.id.info_list, "MESSAGES");
        r.waitShows("Ring the bell twice");
    }
}
