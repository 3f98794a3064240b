/*
 * Checks how Back is routed once a job detail is open inside the completed screen. The first Back
 * must close the JobDetailFragment child and leave the same completed fragment in place and
 * resumed. The second must finish the home activity with RESULT_OK and a BACK_RESULT extra, after
 * which MainActivity finishes too. The detail helper finds the child by type in the completed
 * fragment's child manager.
 */
package com.torravan.common.manager;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.constants.Constants;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.completed.JobCompletedFragment;
import com.torravan.courier.jobs.detail.JobDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Back routing of the activity and fragment bases: the deepest child fragment first, then the screen. */
@RunWith(RobolectricTestRunner.class)
public class FragmentXTest {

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
    public void backClosesJobDetailBeforeLeavingHome() throws Exception {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // Taken before any Back press, so the test can check at the end that the main activity
        // finishes.
        MainActivity main = MainActivity.getInstance();
        host.backend.putJob(host.backend.job("job-7").put("id", "job-90").put("quickReference", "Q-1090"));

        Host.tapDrawerRow(home, home.getString(R.string.completed));
        host.waitFor("the completed screen", () -> home.getSupportFragmentManager().findFragmentByTag("COMPLETED") != null);
        JobCompletedFragment completed = (JobCompletedFragment) home.getSupportFragmentManager().findFragmentByTag("COMPLETED");
        host.waitFor("Q-1090 in the completed list", () -> Host.row(completed.getView(), "Q-1090") != null);
        Host.row(completed.getView(), "Q-1090").performClick();
        host.waitFor("job detail", () -> detail(completed) != null && detail(completed).isResumed());

        home.onBackPressed();
        // The detail is gone while the activity is not finishing, so the child fragment took the
        // first Back.
        host.waitFor("detail closed", () -> detail(completed) == null);
        assertFalse(home.isFinishing());
        assertSame(completed, home.getSupportFragmentManager().findFragmentByTag("COMPLETED"));
        assertTrue(completed.isResumed());

        home.onBackPressed();
        // With no child left, the home activity is already finishing right after the call.
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        // The extra is read under ACTIVITY_RESULT's string key, with 0 when absent, and must equal
        // BACK_RESULT.
        assertEquals(ManagerHelper.BACK_RESULT, shadowOf(home).getResultIntent().getIntExtra(Constants.ResultKeys.ACTIVITY_RESULT.toString(), 0));
        host.waitFor("the app closed", () -> main.isFinishing());
    }

    /**
     * Returns the first JobDetailFragment among the parent's child fragments, or null once the
     * detail has been removed.
     */
    private static JobDetailFragment detail(Fragment parent) {
        List<Fragment> children = parent.getChildFragmentManager().getFragments();
        for (Fragment f : children)
            if (f instanceof JobDetailFragment) return (JobDetailFragment) f;
        return null;
    }


    /** The list row (child of an AdapterView) under root that shows the text. */
}
