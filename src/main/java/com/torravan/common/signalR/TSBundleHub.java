/*
 * Binds the "taskBundleHub" hub to a connection and forwards its new, update and remove bundle
 * calls, each carrying only a bundle id, to registered bundle listeners in registration order.
 */
package com.torravan.common.signalR;

import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.hubs.HubConnection;

public class TSBundleHub extends RUHub implements HubListeners.BundleHubListeners {
    public static final String HUB_NAME = "taskBundleHub";
    /**
     * Initialized at its declaration, which runs after the super constructor and before subscribe
     * below, so the list exists before any server call can arrive.
     */
    private List<HubListeners.BundleHubListeners> listeners = new CopyOnWriteArrayList<>();

    public TSBundleHub(HubConnection connection) {
        super(connection, HUB_NAME);
        // Subscribing routes server calls named newTaskBundle, updateTaskBundle and
        // removeTaskBundle to the methods of this object.
        hubProxy.subscribe(this);
    }

    @Override
    public void registerForHubListener(Object listener) {
        // Only bundle listeners are kept; other objects are ignored, so the same object can be
        // offered to every hub.
        if (listener instanceof HubListeners.BundleHubListeners)
            listeners.add((HubListeners.BundleHubListeners) listener);
    }

    @Override
    public void removeConnectionListener(Object listener) {
        // Removes by equality; removing an object that was never added has no effect.
        if (listener instanceof HubListeners.BundleHubListeners)
            listeners.remove(listener);
    }

    @Override
    public void removeConnectionListener() {
        // Empties the list so later bundle events are received but reach no one.
        listeners.clear();
    }

    @Override
    public void newTaskBundle(JsonPrimitive bundleId) {
        // The loop walks a copy-on-write snapshot, so a listener removed during this call still
        // gets this event, and one added during it waits for the next.
        for (HubListeners.BundleHubListeners listener : listeners)
            listener.newTaskBundle(bundleId);
    }

    @Override
    public void updateTaskBundle(JsonPrimitive bundleId) {
        for (HubListeners.BundleHubListeners listener : listeners)
            listener.updateTaskBundle(bundleId);
    }

    @Override
    public void removeTaskBundle(JsonPrimitive bundleId) {
        for (HubListeners.BundleHubListeners listener : listeners)
            listener.removeTaskBundle(bundleId);
    }
}
