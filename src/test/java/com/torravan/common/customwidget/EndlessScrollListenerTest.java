/*
 * Seeds 25 extra completed jobs, opens the completed screen from the drawer, and scrolls its list
 * to the end again and again. Each reach of the end must load one more page and no row may appear
 * twice. The helper jobs reads the adapter behind the list's header wrapper and keeps only job
 * items.
 */
package com.torravan.common.customwidget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The completed-jobs list loads page after page (10 jobs each) as the courier scrolls to its end. */
@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void completedListAsksForTheNextPageAtItsEnd() throws Exception {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        String done = host.backend.job("job-7").toString();
        // Each clone of job-7 gets a new id and a quick reference from Q-3100 (i = 0, 100 + 0) to
        // Q-3124 (i = 24), so every added row is distinct and recognisable.
        for (int i = 0; i < 25; i++)
            host.backend.putJob(new JSONObject(done).put("id", "job-c" + i).put("quickReference", "Q-3" + (100 + i)));

        Host.tapDrawerRow(home, home.getString(R.string.completed));
        host.waitFor("the completed screen", () -> home.getSupportFragmentManager().findFragmentByTag("COMPLETED") != null);
        ListView list = home.getSupportFragmentManager().findFragmentByTag("COMPLETED").getView().findViewById(R.id.job_list);
        host.waitFor("the first page", () -> jobs(list).size() == 10);
        // Waiting past the first page shows that no second page is requested before the end is
        // reached.
        host.settle(300);
        assertEquals(10, jobs(list).size());

        scrollToEnd(list);
        host.waitFor("the second page", () -> jobs(list).size() == 20);
        scrollToEnd(list);
        // The last page is recognised by Q-1008 appearing rather than by a count, since it need
        // not hold a full ten jobs.
        host.waitFor("the last page", () -> jobs(list).contains("Q-1008"));
        int all = jobs(list).size();
        // A set of the same size as the list proves that no job was added twice across pages.
        assertEquals(all, new HashSet<>(jobs(list)).size());
        scrollToEnd(list);
        host.settle(500);
        // Reaching the end once more after the last page must add no rows.
        assertEquals(all, jobs(list).size());
        assertTrue(jobs(list).contains("Q-3100"));
    }

    private void scrollToEnd(ListView list) {
        // Selecting the last position moves the list to its end, which is what should ask for the
        // next page.
        list.setSelection(list.getCount() - 1);
        host.settle(100);
    }

    /** Quick references of the jobs the list holds. */
    private static List<String> jobs(ListView list) {
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is read and items
        // that are not AJobResponse are skipped.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> refs = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof AJobResponse) refs.add(((AJobResponse) adapter.getItem(i)).quickReference);
        return refs;
    }
}
