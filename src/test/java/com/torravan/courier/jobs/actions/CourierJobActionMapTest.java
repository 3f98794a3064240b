/*
 * Drives courier job actions end to end on the dashboard, using the helpers inherited from
 * JobsModeTest. Each test signs in, opens a tab, taps an action on a job's row or detail view, and
 * answers the confirm alert where one appears. It then checks the job in two places: on
 * host.backend, and in the app's SQLite cache. A test that needs a different starting job calls
 * dispatcherSets before signIn. The last test calls it after the row is already shown, so the app
 * acts on an out-of-date list.
 */
package com.torravan.courier.jobs.actions;

import com.torravan.courier.jobs.JobListFragment;
import com.torravan.courier.jobs.detail.JobDetailFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * All tests run on the seed jobs that a fresh Host starts with; JobsModeTest builds that Host
 * before each test and closes it afterwards.
 */
public class CourierJobActionMapTest extends JobsModeTest {

    @Test
    public void takeMovesAQueueJobToTheCourier() {
        // This account's user id is u-3, as the driver check further down shows.
        signIn("chen@example.com", "driver3");
        openTab("Public");
        tapAction(row("Q-1001"), "Take");
        answer(true);
        waitForServerState("job-1", "Assigned");
        // Taking the job makes the signed-in account the job's driver on the server, not just
        // changes its state.
        assertEquals("u-3", serverJob("job-1").optJSONObject("driver").optString("userId"));
        waitForCachedState("job-1", "Assigned");
        openTab("Assigned");
        // The action list is also passed as the failure message, so a failure shows which buttons
        // the row actually had.
        assertTrue(actions(row("Q-1001")).toString(), actions(row("Q-1001")).contains("Pick up"));
    }

    @Test
    public void takeOverMakesTheCourierTheDriver() {
        // Only the top-level driver and stateActions keys of the seed job are replaced.
        // stateActions maps the state "Dispatch" to one button, so the row offers "Take over" even
        // though another account is already the driver.
        dispatcherSets("job-5", "{'driver': {'userId': 'u-3', 'firstName': 'Chen', 'lastName': 'Wong'},"
                + " 'stateActions': {'Dispatch': [{'Text': 'Take over', 'Key': 'TAKEOVER', 'Order': 1}]}}");
        signIn("alex@example.com", "courier1");
        openTab("Queue");
        tapAction(row("Q-1005"), "Take over");
        // No confirm alert is answered here. Success is polled on the server until the driver's
        // userId becomes u-1, the signed-in account.
        host.waitFor("alex drives job-5", () -> "u-1".equals(serverJob("job-5").optJSONObject("driver").optString("userId")));
        host.waitFor("cached with alex as driver", () -> "u-1".equals(cachedJob("job-5").optJSONObject("driver").optString("userId")));
        // Once the account drives the job, the row has no Take over button left, so its shown
        // action list becomes empty.
        host.waitFor("no take over left", () -> actions(row("Q-1005")).isEmpty());
    }

    @Test
    public void ignoreDropsTheJobForThisCourierOnly() {
        signIn("chen@example.com", "driver3");
        openTab("Public");
        tapAction(row("Q-1002"), "Ignore");
        answer(true);
        // A null state waits for the job's row to disappear from JobsCacheTable altogether.
        waitForCachedState("job-2", null);
        host.waitFor("gone from the list", () -> !listed("Q-1002"));
        // The server still has the job in Queue, so Ignore only removes it locally for this
        // account.
        assertEquals("Queue", serverJob("job-2").optString("state"));
        // Pull to refresh: the list syncs with the server again.
        fragment(JobListFragment.class).onRefresh();
        // The list is checked only after the refresh settles. Q-1002 must stay hidden while Q-1001
        // is still listed, which shows the reload kept the ignore rather than emptying the list.
        host.settle(1500);
        assertFalse(listed("Q-1002"));
        assertTrue(listed("Q-1001"));
    }

    @Test
    public void revertPickupFromTheDetailReturnsTheJobToAssigned() {
        // Only the state key changes, so the job keeps its seed driver and appears under In
        // Process for this account.
        dispatcherSets("job-3", "{'state': 'InProcess'}");
        signIn("alex@example.com", "courier1");
        openTab("In Process");
        tap(row("Q-1003"));
        JobDetailFragment detail = fragment(JobDetailFragment.class);
        // The detail view holds its own action_layout, so tapAction works on it just as it does on
        // a list row.
        tapAction(detail.getView(), "Revert pick up");
        answer(true);
        waitForServerState("job-3", "Assigned");
        waitForCachedState("job-3", "Assigned");
        // The fragment is captured before the action so that its isAdded flag can be watched after
        // the job leaves In Process.
        host.waitFor("detail closed as the job left In Process", () -> !detail.isAdded());
        openTab("Assigned");
        assertTrue(actions(row("Q-1003")).contains("Pick up"));
    }

    @Test
    public void anActionThatNoLongerAppliesIsRefusedAndTheListCatchesUp() {
        signIn("chen@example.com", "driver3");
        openTab("Public");
        // The row is captured before the server changes, so the tap is made on a view that still
        // shows the stale Take button.
        android.view.View row = row("Q-1001");
        // Meanwhile another courier took the job.
        dispatcherSets("job-1", "{'state': 'Assigned', 'driver': {'userId': 'u-1', 'firstName': 'Alex', 'lastName': 'Lim'}}");
        tapAction(row, "Take");
        answer(true);
        // The server refuses the action because the job is already assigned, and the app's alert
        // must say so.
        assertTrue(alertMessage(), alertMessage().contains("no longer applies"));
        assertEquals("u-1", serverJob("job-1").optJSONObject("driver").optString("userId"));
        host.waitFor("gone from the list", () -> !listed("Q-1001"));
        // Besides leaving the list, the job's cached row is deleted, which shows the app caught up
        // with the server.
        waitForCachedState("job-1", null);
    }
}
