/*
 * Exercises AEventEngine with test events that record each run in ran and hold back their
 * completion on a CountDownLatch. This lets a test keep one event running while it queues others.
 * Each test adds events, polls with waitUntil until the engine reaches the expected state,
 * releases the latch and then checks the order recorded in ran. The engine is built with a null
 * argument, and each event with the Robolectric application context.
 */
package com.torravan.courier.context.events;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the background jobs rest on: AEventEngine runs one event at a time, queued events by
 * priority (refresh 1 ... push 5) and then age, drops an event over its class quota, and moves on
 * when an event outlives its timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class AEventEngineTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because performEvent appends to it while the test thread polls it.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();
    private final AEventEngine engine = new AEventEngine(null);

    @Test
    public void queuedEventsRunByPriorityThenAgeOneAtATime() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // The held priority-5 event keeps the engine busy, so the four events added next must
        // queue rather than start.
        engine.add(new Step("running", 5, hold, 10000));
        waitUntil(() -> ran.contains("running"));
        for (Step s : new Step[]{new Step("scan", 4, null, 10000), new Step("refresh-a", 1, null, 10000),
                new Step("signalr", 3, null, 10000), new Step("refresh-b", 1, null, 10000)}) {
            engine.add(s);
            // The pause gives the two priority-1 events different ages, so refresh-a, added first,
            // is older and must run before refresh-b.
            Thread.sleep(5);
        }
        waitUntil(() -> engine.getQueueSize() == 4);
        assertEquals(Arrays.asList("running"), ran);
        hold.countDown();
        waitUntil(() -> ran.size() == 5);
        // Traced order: the running event first, since it started before the others were queued;
        // then the two priority-1 events, oldest first; then priority 3, then priority 4.
        assertEquals(Arrays.asList("running", "refresh-a", "refresh-b", "signalr", "scan"), ran);
    }

    @Test
    public void anEventOverItsQuotaIsDropped() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        engine.add(new Scan("first", hold));
        waitUntil(() -> ran.contains("first"));
        Scan second = new Scan("second", null);
        engine.add(second);
        // This gives the engine time to decide. The second scan must be dropped rather than
        // queued, because one of its kind is already running.
        Thread.sleep(200);
        assertEquals(0, engine.getQueueSize());
        hold.countDown();
        waitUntil(() -> !engine.isEventQueueRunning());
        assertEquals(Arrays.asList("first"), ran);
        // The dropped event never ran, so it is still idle.
        assertTrue(second.isIdle());
    }

    @Test
    public void anEventThatOutlivesItsTimeoutExpiresAndTheNextOneRuns() throws Exception {
        CountDownLatch never = new CountDownLatch(1);
        // A 300 ms timeout, with a latch released only near the end of the test, so the event
        // outlives its timeout while still blocked.
        Step stuck = new Step("stuck", 2, never, 300);
        engine.add(stuck);
        waitUntil(() -> ran.contains("stuck"));
        engine.add(new Step("next", 3, null, 10000));
        waitUntil(() -> ran.contains("next"));
        // The expired event received eventExpiring, and the engine started next without waiting
        // for the stuck event to finish.
        assertTrue(stuck.isExpired() && stuck.expiring);
        never.countDown();
        Thread.sleep(100);
        // Completing late, after its release, leaves the event expired and starts nothing more.
        assertTrue(stuck.isExpired());
        assertFalse(engine.isEventQueueRunning());
        assertEquals(Arrays.asList("stuck", "next"), ran);
    }

    /**
     * Polls every 5 ms and fails the test after 5 seconds.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** An event that records its run and completes once released (at once when hold is null). */
    private class Step extends AEvent {
        final String name;
        final int priority, timeout;
        final CountDownLatch hold;
        /**
         * Volatile because eventExpiring sets it while the test thread reads it.
         */
        volatile boolean expiring;

        Step(String name, int priority, CountDownLatch hold, int timeout) {
            super(app);
            this.name = name;
            this.priority = priority;
            this.hold = hold;
            this.timeout = timeout;
        }

        @Override
        public boolean performEvent(EventListener listener) {
            // The base performEvent runs first, and its status is returned unchanged.
            boolean status = super.performEvent(listener);
            ran.add(name);
            try {
                // The wait is bounded at 10 seconds, so a latch that is never released cannot
                // block the event's thread indefinitely.
                if (hold != null) hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Completion is reported only after the release, which is what lets a held event keep
            // the engine busy.
            notifyEventCompleted();
            return status;
        }

        @Override
        protected int getTrackerTimeout() {
            return timeout;
        }

        @Override
        public Integer getEventPriority() {
            return priority;
        }

        @Override
        protected void eventExpiring() {
            expiring = true;
        }

        @Override
        protected void eventForceRejected() {
        }

        @Override
        protected void eventQueued() {
        }

        @Override
        public boolean processEvent(AEvent aEvent) {
            return false;
        }

        @Override
        protected boolean validate() {
            return true;
        }
    }

    /** Like the scanner events: at most one of its kind queued or running. */
    private class Scan extends Step {
        Scan(String name, CountDownLatch hold) {
            // Uses the scanner event's own priority and quota, so the quota test follows the real
            // scanner event's values.
            super(name, BtScannerJobsEvent.PRIORITY, hold, 10000);
        }

        @Override
        public int getEventMaxQuota() {
            return BtScannerJobsEvent.MAX_QUOTA;
        }
    }
}
