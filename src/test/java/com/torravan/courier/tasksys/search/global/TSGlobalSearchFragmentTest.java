/*
 * Starts in the queue tab, searches for a task reference, and follows the hit back into the to-do
 * tab. There it expects the task's stop and its sign action to show.
 */
package com.torravan.courier.tasksys.search.global;

import android.support.v7.widget.SearchView;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Global search over the cached buckets; a hit opens its bucket, bundle, point and task. */
@Config(qualifiers = "+h2000dp")
public class TSGlobalSearchFragmentTest extends TSModeTest {

    @Test
    public void aHitOpensItsBundlePointAndTask() {
        r.home();
        r.tab("To do");
        r.waitShows("5 Tampines Ave");
        r.tab("Queue");
        r.menu(R.id.action_search);
        // The search view is awaited before use because it appears only after the menu action. The
        // query is then set with submit false, so the hits must come from typing alone.
        host.waitFor("the search box", () -> r.view(R.id.srch_view) != null);
        ((SearchView) r.view(R.id.srch_view)).setQuery("T-4", false);
        r.waitShows("9 Bedok North");
        r.tap("T-4");
        // The selected tab moving to index 1, the to-do tab, shows that the hit navigated away
        // from the queue.
        host.waitFor("the to-do tab", () -> r.tabs().getSelectedTabPosition() == 1);
        r.waitShows("Stop 2 of 2");
        r.waitShows("T-4");
        assertTrue(r.shows("Signature"));
    }
}
