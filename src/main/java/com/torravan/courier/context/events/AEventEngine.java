/*
 * Runs events one at a time from a priority queue. add registers the engine as a listener of the
 * event, records its info in history, and hands the event to a background thread. That thread
 * validates it, force-rejects queued events its removal priorities name, lets a queued event
 * absorb it, or else queues and sorts it. When nothing is running, the head is taken off the queue
 * and started on its own thread. The engine's completion and expiry callbacks free the slot and
 * start the next event, while notification updates are relayed to subscribers on the main thread.
 */
package com.torravan.courier.context.events;

import android.os.Handler;
import android.os.Looper;

import com.torravan.common.utility.Log;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.tasksys.context.TaskContextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;

public class AEventEngine implements AEvent.EventListener {
    private static final String TAG = "ash_evnt_engine";
    /**
     * True while an add thread is validating and inserting; remove, clear and
     * notifyEventStackChanged wait for it or skip while it is set.
     */
    private boolean processingQueue;
    /**
     * True while remove runs; add threads wait on it before they touch the queue.
     */
    private boolean popingQueue;
    /**
     * True from executeEvent until the running event completes or expires; while set, no other
     * event is started.
     */
    private boolean eventQueueRunning;
    private Handler handler;
    /**
     * Pending events, kept sorted ascending by priority and then by creation time; the running
     * event is not in this list.
     */
    private ArrayList<AEvent> eventQueue;
    private ArrayList<AEventNotificationListener> eventNotifier;
    /**
     * Info of added events, newest at index 0, holding at most HISTORY_STACK_LIMIT entries.
     */
    private ArrayList<AEventInfo> historyStack;
    /**
     * The running event, counted in quota checks; null between events.
     */
    private AEvent currEvent;
    private static final int HISTORY_STACK_LIMIT = 20;
    private AEventInfo lastEventInfo;

    public AEventEngine(AEvent.EventListener listener) {
        handler = new Handler(Looper.getMainLooper());
        eventQueue = new ArrayList<AEvent>();
        historyStack = new ArrayList<AEventInfo>();
        eventNotifier = new ArrayList<AEventNotificationListener>();
        currEvent = null;
    }

    /**
     * Uses the job context's engine when that instance exists, otherwise the task context's.
     */
    public static AEventEngine getCurrentEventEngine() {
        if (JobContextManager.isStaticInstanceExist()) {
            return JobContextManager.context().getEventEngine();
        } else {
            return TaskContextManager.getInstance().getEventEngine();
        }
    }

    public ArrayList<AEventInfo> getHistoryStack() {
        return this.historyStack;
    }

    public AEventInfo getLastEventInfo() {
        return lastEventInfo;
    }

    public int getQueueSize() {
        return eventQueue.size();
    }

    public boolean registerToEventNotifier(AEventNotificationListener listener) {
        if (listener == null) return false;
        if (!this.eventNotifier.contains(listener)) {
            return this.eventNotifier.add(listener);
        } else {
            return false;
        }
    }

    public boolean unregisterFromEventNotifier(AEventNotificationListener listener) {
        return this.eventNotifier.remove(listener);
    }

    /**
     * lastEventInfo is set at once on the calling thread. Subscribers are called later on the main
     * thread under the engine lock, with each failure caught so the rest still run.
     */
    private void informEventUpdate(final AEventInfo eventInfo) {
        lastEventInfo = eventInfo;
        handler.post(new Runnable() {
            public void run() {
                synchronized (AEventEngine.this) {
                    for (int i = 0; i < eventNotifier.size(); i++) {
                        try {
                            eventNotifier.get(i).eventNotification(eventInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage() + " At " + "informEventUpdate(...) of AEventEngine");
                        }
                    }
                }
            }
        });
    }

    /**
     * Refuses null and already Processing events. History is recorded before validation, so an
     * event later refused by validation or quota still appears there. Returns true once the work
     * is handed off, not once the event is queued.
     */
    public synchronized boolean add(final AEvent event) {
        boolean status = false;
        if (event != null && !event.isProcessing()) {
            recordHistory(event);
            event.addListener(this);
            validatedAdd(event);
            status = true;
        }
        return status;
    }

    /**
     * Inserting at 0 and dropping the last entry once the size passes 20 keeps the 20 newest, so
     * adding a 21st removes the oldest.
     */
    private synchronized boolean recordHistory(AEvent event) {
        boolean isHistoryRecorded = false;
        if (event.getEventInfo() != null) {
            try {
                this.historyStack.add(0, event.getEventInfo());
                if (this.historyStack.size() > HISTORY_STACK_LIMIT) {
                    this.historyStack.remove(historyStack.size() - 1);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + " At " + "recordHistory(...) of AEventEngine");
            }
            isHistoryRecorded = true;
        }
        return isHistoryRecorded;
    }

    /**
     * Sets popingQueue so add threads hold back, then waits for any insert in progress. A
     * Processing event is never removed; the result tells whether the event was found in the
     * queue.
     */
    public synchronized boolean remove(AEvent event) {
        boolean status = false;
        popingQueue = true;
        try {
            waitUntilQueueProcessed();
            if (event != null && !event.isProcessing()) {
                status = this.eventQueue.remove(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            popingQueue = false;
        }
        return status;
    }

    /**
     * Runs on a new thread so the caller does not wait. It empties the queue, the subscribers and
     * the history but does not touch a running event.
     */
    public void clear() {
        new Thread(new Runnable() {
            public void run() {
                synchronized (AEventEngine.this) {
                    waitUntilQueueProcessed();
                    eventQueue.clear();
                    eventNotifier.clear();
                    historyStack.clear();
                }
            }
        }).start();
    }

    /**
     * Polls every 10 ms until processingQueue is false; an interrupt is logged and the loop
     * continues.
     */
    private void waitUntilQueueProcessed() {
        while (processingQueue)
            try {
                Log.i(TAG, "Sleeping!!!");
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + " at " + "clear() of AEventEngine");
            }
    }

    private void waitUntilQueuePoped() {
        while (popingQueue)
            try {
                Log.i(TAG, "Sleeping!!!");
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + " at " + "validatedPush(...) of AEventEngine");
            }
    }

    public boolean isEventQueueRunning() {
        return eventQueueRunning;
    }

    /**
     * Each event gets its own thread, and that thread takes the engine lock, so inserts happen one
     * at a time. It clears processingQueue before calling notifyEventStackChanged, which would
     * otherwise skip starting the head.
     */
    private synchronized void validatedAdd(final AEvent event) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (AEventEngine.this) {
                    processingQueue = true;
                    waitUntilQueuePoped();
                    if (validateEvent(event)) processEvent(event);
                    processingQueue = false;
                    Log.i(TAG, "Event Added Notification!!");
                    notifyEventStackChanged();
                }
            }
        }).start();
    }

    /**
     * Passes only if the event's own validate returns true and its quota allows it; any exception
     * counts as a failure.
     */
    private boolean validateEvent(AEvent event) {
        boolean status = false;
        try {
            status = event.validate();
            if (status) {
                status = event.isQuotaValid(getEventQueueCount(event));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At " + "validateEvent(...) of AEventEngine");
        }
        return status;
    }

    /**
     * Counts events of exactly the same class, compared by class name, in the queue plus the
     * running one. For example, two of the class queued and one running gives 3.
     */
    private int getEventQueueCount(AEvent event) {
        int count = 0;
        Log.v(TAG, "Event Size => " + eventQueue.size() + " Event Name => " + event.getClass().getName());
        for (int j = 0; j < eventQueue.size(); j++) {
            AEvent evnt = eventQueue.get(j);
            if (compareEventIfEqual(event, evnt)) {
                count++;
            }
        }
        if (currEvent != null && compareEventIfEqual(event, currEvent)) {
            count++;
        }
        return count;
    }

    private boolean compareEventIfEqual(AEvent event1, AEvent event2) {
        return event1.getClass().getName().equals(event2.getClass().getName());
    }

    /**
     * For each priority the new event names, every queued event with that priority is taken out
     * and told eventForceRejected. Each remaining queued event is then offered the new one in
     * order; the first to return true absorbs it, and it is not queued. Otherwise it is queued,
     * told eventQueued, and the queue is re-sorted. Returns true only when the event was queued.
     */
    private boolean processEvent(AEvent event) {
        boolean status = true;
        for (Integer priority : event.removePriorities()) {
            ArrayList<AEvent> removalList = new ArrayList<AEvent>();
            int i = 0;
            for (i = 0; i < eventQueue.size(); i++) {
                AEvent evnt = eventQueue.get(i);
                if (evnt.getEventPriority().equals(priority)) {
                    removalList.add(evnt);
                }
            }

            eventQueue.removeAll(removalList);

            for (i = 0; i < removalList.size(); i++) {
                AEvent evnt = removalList.get(i);
                evnt.eventForceRejected();
            }
        }

        for (int i = 0; i < eventQueue.size(); i++) {
            AEvent evnt = eventQueue.get(i);
            if (evnt.processEvent(event)) {
                status = false;
                break;
            }
        }

        if (status) {
            Log.e(TAG, "Added inside event queue => " + event.getClass().getName());
            eventQueue.add(event);
            event.eventQueued();
            sortEventsQueue();
        }
        return status;
    }

    /**
     * Lower priority numbers come first, and equal priorities run oldest first. Priorities 2, 1, 1
     * created at t3, t2, t1 become 1@t1, 1@t2, 2@t3. Exceptions from sorting are logged rather
     * than thrown.
     */
    private void sortEventsQueue() {
        try {
            Collections.sort(this.eventQueue, new Comparator<AEvent>() {
                public int compare(AEvent event1, AEvent event2) {
                    int compareVal = event1.getEventPriority().compareTo(event2.getEventPriority());
                    if (compareVal == 0) {
                        compareVal = event1.getCreationTime().compareTo(event2.getCreationTime());
                    }
                    return compareVal;
                }
            });
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At " + "sortEventsQueue() of AEventEngine");
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At " + "sortEventsQueue() of AEventEngine");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At " + "sortEventsQueue() of AEventEngine");
        }
    }

    /**
     * Starts the head only when nothing is running, no insert is in progress and the queue is not
     * empty. remove takes the head off the queue first, which succeeds because the event is still
     * Idle.
     */
    private synchronized void notifyEventStackChanged() {
        if (!eventQueueRunning && !processingQueue && eventQueue.size() != 0) {
            final AEvent event = eventQueue.get(0);
            Log.i(TAG, "Event at NotifyEvent => " + event);
            if (event != null) {
                remove(event);
                Log.i(TAG, "Event after removal process  => " + event);
                executeEvent(event);
            }
        }
    }

    /**
     * Marks the slot busy before the thread starts, so a callback arriving in between cannot start
     * a second event. performEvent gets null because add already registered the engine as a
     * listener.
     */
    private void executeEvent(final AEvent event) {
        this.eventQueueRunning = true;
        this.currEvent = event;
        new Thread(new Runnable() {
            @Override
            public void run() {
                event.performEvent(null);
            }
        }).start();
    }

    /**
     * Runs on the thread that reported completion or expiry. It frees the slot and starts the next
     * queued event, which chains the queue.
     */
    private void onEventFinishedOperation() {
        Log.i(TAG, "Event Finished Notification!!");
        eventQueueRunning = false;
        currEvent = null;
        notifyEventStackChanged();
    }

    @Override
    public void onEventCompleted() {
        onEventFinishedOperation();
    }

    @Override
    public void onEventExpired() {
        onEventFinishedOperation();
    }

    @Override
    public void onEventNotification(AEventInfo eventInfo) {
        informEventUpdate(eventInfo);
    }

    public static interface AEventNotificationListener {
        void eventNotification(AEventInfo eventInfo);
    }
}
