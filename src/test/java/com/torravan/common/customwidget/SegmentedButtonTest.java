/*
 * Opens the detail of a cloned completed job (job-90, Q-1090) from the completed list and clicks
 * the two segments of its SegmentedButton. Clicking the first segment, already selected, must open
 * no map. Clicking the second must show the activity's MAP fragment while the first segment stays
 * selected.
 */
package com.torravan.common.customwidget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.detail.JobDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The Detail | Map segments of a job's detail: the chosen segment is reported to the screen. */
@RunWith(RobolectricTestRunner.class)
public class SegmentedButtonTest {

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
    public void mapSegmentOpensTheMapAndDetailStaysChosen() throws Exception {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // The clone gets its own id and quick reference, so its row can be found by text.
        host.backend.putJob(host.backend.job("job-7").put("id", "job-90").put("quickReference", "Q-1090"));
        Host.tapDrawerRow(home, home.getString(R.string.completed));
        host.waitFor("Q-1090 in the completed list", () -> Host.row(home.getWindow().getDecorView(), "Q-1090") != null);
        Host.row(home.getWindow().getDecorView(), "Q-1090").performClick();
        Fragment completed = home.getSupportFragmentManager().findFragmentByTag("COMPLETED");
        // The detail is a child fragment of the completed screen and must be resumed before its
        // views are used.
        host.waitFor("job detail", () -> !completed.getChildFragmentManager().getFragments().isEmpty()
                && completed.getChildFragmentManager().getFragments().get(0).isResumed());
        JobDetailFragment detail = (JobDetailFragment) completed.getChildFragmentManager().getFragments().get(0);
        SegmentedButton segments = detail.getView().findViewById(R.id.segmented);
        assertTrue(segments.getChildAt(0).isSelected());

        segments.getChildAt(0).performClick(); // the chosen one: nothing to report
        host.settle(100);
        // No MAP fragment after a click on the selected segment shows that such a click is not
        // reported.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("MAP"));

        segments.getChildAt(1).performClick();
        host.waitFor("the job map", () -> home.getSupportFragmentManager().findFragmentByTag("MAP") != null
                && home.getSupportFragmentManager().findFragmentByTag("MAP").isVisible());
        // The map opens as a separate fragment of the activity, so the detail's segments keep the
        // first one selected.
        assertTrue(segments.getChildAt(0).isSelected());
        assertFalse(segments.getChildAt(1).isSelected());
    }


    /** The list row (child of an AdapterView) under root that shows the text. */
}
