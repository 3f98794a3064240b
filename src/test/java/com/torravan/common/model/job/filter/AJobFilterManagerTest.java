/*
 * Checks that, with no search running, the base filters alone decide membership. A job manager
 * given a category filter admits a job of that category and refuses one of another category. A
 * bundle manager given a date filter admits the very bundle whose date the filter was built from.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.filter.tasksys.ABundleDateFilter;
import com.torravan.common.model.job.filter.tasksys.AFilterManager;
import com.torravan.common.model.tasksys.bundle.ABundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A job or bundle belongs to the filters: the base ones always, the search ones only while a search is on. */
@RunWith(RobolectricTestRunner.class)
public class AJobFilterManagerTest {

    @Test
    public void withNoSearchOnTheBaseFiltersAloneDecide() throws Exception {
        AJobFilterManager jobs = new AJobFilterManager();
        jobs.addBaseFilter(new AJobCategoryFilter("Jobs"));
        assertTrue(jobs.jobBelongToFilters(job("Jobs")));
        assertFalse(jobs.jobBelongToFilters(job("Assigned")));

        // The same bundle serves as the date filter's reference and as the object tested, so only
        // the matching case is checked here.
        ABundle today = new ABundle();
        today.date = new Date();
        AFilterManager bundles = new AFilterManager();
        bundles.addBaseFilter(new ABundleDateFilter(today));
        assertTrue(bundles.objectBelongToFilters(today));
    }

    /**
     * Every job built here has the id job-1, so the category is the only thing that differs
     * between the two jobs tested above.
     */
    private static AJobResponse job(String category) throws Exception {
        return new AJobResponse(new JSONObject().put("id", "job-1").put("category", category));
    }
}
