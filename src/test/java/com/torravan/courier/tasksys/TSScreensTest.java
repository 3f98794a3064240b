/*
 * Starts each of four task-system activities directly through the host, checks what it shows, and
 * leaves it by its up arrow before the next one is started. The shared up helper clicks the home
 * menu item, asserts that the activity is finishing, and steps the host before the next start.
 */
package com.torravan.courier.tasksys;

import android.app.Activity;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.about.AboutActivity;
import com.torravan.courier.tasksys.feedback.FeedbackActivity;
import com.torravan.courier.tasksys.settings.SettingsActivity;
import com.torravan.courier.tasksys.tasks.TasksActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task-system settings, about, feedback and tasks screens, which nothing in the app starts, open when started and go back by their up arrow. */
public class TSScreensTest extends TSModeTest {

    @Test
    public void settingsAboutFeedbackAndTasksOpen() {
        SettingsActivity settings = host.start(SettingsActivity.class);
        // Waits until Notifications shows, then checks that all three entries are listed.
        host.waitFor("settings entries", () -> r.shows("Notifications"));
        assertTrue(r.texts().containsAll(Arrays.asList("Profile", "Language", "Notifications")));
        up(settings);

        for (Class<? extends Activity> cls : Arrays.asList(AboutActivity.class, FeedbackActivity.class)) {
            Activity a = host.start(cls);
            assertTrue(a.findViewById(R.id.toolbar).isShown());
            up(a);
        }

        TasksActivity tasks = host.start(TasksActivity.class);
        // The assertion needs the map item to be handled. This screen answers it with a toast
        // instead of opening a map.
        assertTrue(shadowOf(tasks).clickMenuItem(R.id.action_map));
        assertEquals("Map Under Construction!!", ShadowToast.getTextOfLatestToast());
        up(tasks);
    }

    private void up(Activity a) {
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        // Steps the host once the finish has been requested, so the next start begins from a
        // settled state.
        host.step();
    }
}
