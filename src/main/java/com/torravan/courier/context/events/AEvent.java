/*
 * Runs a single unit of work that ends either by completing or by expiring, and reports each
 * outcome to registered listeners. A caller starts it through performEvent, which registers the
 * listener, arms an expiry timer and sets the state to Processing. A subclass later calls
 * notifyEventCompleted; if it does not do so before the timeout, the timer calls
 * notifyEventExpired. Completion and expiry are serialized on one private lock and each acts only
 * once, so whichever comes first wins. Subclasses also supply the priority, validation, quota and
 * merge rules that a queue checks before running the event.
 */
package com.torravan.courier.context.events;

import android.content.Context;

import com.torravan.common.utility.Log;
import com.torravan.common.webservice.ApiServiceBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AEvent {
    protected static final String TAG = "ash_event";
    /**
     * Starts as Idle, moves to Processing in performEvent, then to Completed or Expierd; no code
     * here sets it back to Idle.
     */
    private AEventState state;
    protected AEventInfo eventInfo;
    /**
     * Listeners for the completion, expiry and notification callbacks; guarded by locking the list
     * itself, with nulls and duplicates refused.
     */
    private ArrayList<EventListener> listeners;
    protected EventListener listener;
    private Calendar creationTime;
    /**
     * The current expiry timer, or null when none is armed; replaced on each start.
     */
    private Timer tracker;
    // Not this, because subclasses hold this while they run, and expiry must still fire then.
    private final Object notifyLock = new Object();
    protected Context context;

    public AEvent(Context context) {
        this.context = context;
        listeners = new ArrayList<EventListener>();
        creationTime = Calendar.getInstance();
        state = AEventState.Idle;
    }

    public boolean isProcessing() {
        return state == AEventState.Processing;
    }

    public boolean isExpired() {
        return state == AEventState.Expierd;
    }

    public boolean isCompleted() {
        return state == AEventState.Completed;
    }

    public boolean isIdle() {
        return state == AEventState.Idle;
    }

    public Calendar getCreationTime() {
        return creationTime;
    }

    /**
     * A null listener is skipped by addListener, so a caller can start an event whose listeners
     * were registered earlier. Calling this again re-arms the timer, because startTracker cancels
     * any previous one.
     */
    public boolean performEvent(EventListener listener) {
        addListener(listener);
        startTracker();
        this.state = AEventState.Processing;
        Log.d(TAG, "Event Started Processing " + this.getClass().getSimpleName());
        return false;
    }

    /**
     * Each call cancels the prior timer and creates a new one. The task cancels its own timer and
     * then reports expiry with the flag false, so the expiry path does not stop the tracker again.
     * The timeout is the Timer delay in milliseconds: a value of 30000 fires 30 seconds after the
     * start.
     */
    private void startTracker() {
        stopTracker();
        Log.d(TAG, "Event Started Tracker " + this.getClass().getSimpleName());
        final Timer timer = new Timer();
        this.tracker = timer;
        tracker.schedule(new TimerTask() {
            //on expired
            @Override
            public void run() {
                timer.cancel();
                try {
                    notifyEventExpired(false);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.e( e.getMessage() + " At " + "startTracker() of AEvent");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e( e.getMessage() + " At " + "startTracker() of AEvent");
                }
            }
        }, getTrackerTimeout());
    }

    /**
     * Cancels and purges the timer, logging how many cancelled tasks purge removed, and always
     * clears the field so the next start begins from null.
     */
    private void stopTracker() {
        if (this.tracker != null) {
            try {
                this.tracker.cancel();
                Log.d(TAG, "Last Tracker Cancelled Tasks => " + this.tracker.purge());
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e( e.getMessage() + " At " + "StopTracker of AEvent");
            } finally {
                this.tracker = null;
            }
        }
    }

    public void addListeners(List<EventListener> listeners) {
        for (int i = 0; i < listeners.size(); i++) {
            addListener(listeners.get(i));
        }
    }

    /**
     * Locks the list so a registration cannot interleave with a notification loop, which holds the
     * same lock while it iterates.
     */
    public void addListener(EventListener listener) {
        synchronized (listeners) {
            if (listener != null && !this.listeners.contains(listener))
                this.listeners.add(listener);
        }
    }

    public boolean removeListener(EventListener listener) {
        synchronized (listeners) {
            return this.listeners.remove(listener);
        }
    }

    /**
     * Returns the live list rather than a copy, so additions made through it skip the null and
     * duplicate checks.
     */
    public List<EventListener> getListeners() {
        return this.listeners;
    }

    /**
     * Acts only while Processing. It stops the timer first so expiry cannot fire part way through,
     * then calls every listener, catching each failure so the rest still run. The state becomes
     * Completed only after the listeners return, so a listener still sees isProcessing true.
     */
    protected void notifyEventCompleted() {
        synchronized (notifyLock) {
            if (isProcessing()) {
                Log.d(TAG, "Started Notify Event gets Completed " + this.getClass().getSimpleName());
                stopTracker();
                synchronized(listeners) {
                    for (EventListener listener : listeners) {
                        try {
                            listener.onEventCompleted();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e( e.getMessage() + " At " + "notifyEventCompleted() of AEvent");
                        }
                    }
                }

                this.state = AEventState.Completed;
                Log.d(TAG, "Completed Notify Event gets Completed " + this.getClass().getSimpleName());
            } else {
                Log.d(TAG, "Event is not in processing State " + this.getClass().getSimpleName());
            }
        }
    }

    /**
     * Passes the current eventInfo to each listener without checking the state or taking
     * notifyLock, so it can run at any stage.
     */
    protected void notifyEventNotification() {
        Log.d(TAG, "Started Notify Event Notification " + this.getClass().getSimpleName());
        synchronized(listeners) {
            for (EventListener listener : listeners) {
                try {
                    listener.onEventNotification(eventInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + " At " + "notifyEventNotification() of AEvent");
                }
            }
        }

        Log.d(TAG, "Completed Notify Event Notification " + this.getClass().getSimpleName());
    }

    /**
     * A true flag means a caller other than the timer is forcing expiry, so the timer is cancelled
     * first. An Idle event can be expired this way as well.
     */
    protected void notifyEventExpired(boolean isExernalReq) {
        synchronized (notifyLock) {
            //to make any other call from event tracker
            if((isExernalReq)) {
                stopTracker();
            }

            // A second expiry, or one after completion, only logs. eventExpiring() runs before any
            // listener hears onEventExpired().
            if (!isExpired() && !isCompleted()) {
                Log.e(TAG, "Started Notifying Event gets Expired " + this.getClass().getSimpleName());
                try {
                    this.eventExpiring();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e( e.getMessage() + " At " + "notifyEventExpired(...) of AEvent");
                }

                synchronized(listeners) {
                    for (EventListener listener : listeners)
                        try {
                            listener.onEventExpired();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e( e.getMessage() + " At " + "notifyEventExpired(...) of AEvent");
                        }
                }

                this.state = AEventState.Expierd;
                Log.e(TAG, "Completed Notifying Event gets Expired " + this.getClass().getSimpleName());
            } else {
                Log.e(TAG, "Event is already Expired " + this.getClass().getSimpleName());
            }
        }
    }

    public interface EventListener {

        void onEventCompleted();

        void onEventExpired();

        void onEventNotification(AEventInfo info);
    }

    protected abstract void eventExpiring();

    protected abstract void eventForceRejected();

    protected abstract void eventQueued();

    public abstract boolean processEvent(AEvent aEvent);

    protected abstract boolean validate();

    public abstract Integer getEventPriority();

    /**
     * Priorities of queued events that are dropped and force-rejected when this event is added;
     * empty by default, so nothing is removed.
     */
    public ArrayList<Integer> removePriorities() {
        return new ArrayList<Integer>();
    }

    /**
     * -1 means no limit.
     */
    public int getEventMaxQuota() {
        return -1;
    }

    /**
     * The engine passes the number of same-class events already queued or running. With a maximum
     * of 2 and one queued plus one running, 2 < 2 is false and the new event is refused.
     */
    public boolean isQuotaValid(int quotaCount) {
        int allowedQuota = getEventMaxQuota();
        if (allowedQuota != -1) {
            Log.d(TAG, "Quota Count => " + quotaCount + " Max Quota => " + allowedQuota);
            return quotaCount < allowedQuota;
        } else {
            return true;
        }
    }

    /**
     * Delay in milliseconds before expiry; taken from the web-service timeout unless a subclass
     * overrides it.
     */
    protected int getTrackerTimeout() {
        return ApiServiceBase.getTimeout();
    }

    protected AEventInfo getEventInfo() {
        return this.eventInfo;
    }

    public static enum AEventState {Idle, Processing, Completed, Expierd}
}
