/*
 * Changes jobs on the test server while the public job list is open, and waits for each change to
 * appear on screen without the test refreshing anything. A job is copied from job-1 under a new id
 * and reference, then given a new reference, then removed. The visible texts are read from the
 * current activity each time.
 */
package com.torravan.courier.home;

import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Jobs listed, changed and withdrawn on the server reach the open job list
 * through the lightweightReceiver hub (listJob, updateJob, removeJob).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class HomeRealtimeTest {

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void listedChangedAndRemovedJobsReachTheOpenList() throws Exception {
        host = new Host();
        host.signIn("chen@example.com", "driver3");
        // Q-1001 showing marks the public list as loaded.
        host.waitFor("the public list", () -> texts().contains("Q-1001"));

        host.backend.putJob(host.backend.job("job-1").put("id", "job-21").put("quickReference", "Q-1021"));
        host.waitFor("the listed job", () -> texts().contains("Q-1021"));
        host.backend.putJob(host.backend.job("job-21").put("quickReference", "Q-2021"));
        // The old reference must also be gone, so an update replaces the row instead of adding a
        // second one.
        host.waitFor("the changed job", () -> texts().contains("Q-2021") && !texts().contains("Q-1021"));
        host.backend.removeJob("job-21");
        // Q-1001 must still show, so the removal touched only the one job.
        host.waitFor("the removed job gone", () -> !texts().contains("Q-2021") && texts().contains("Q-1001"));
    }

    private List<String> texts() {
        return Host.visibleTexts(host.current());
    }
}
