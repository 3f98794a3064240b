/*
 * Binds the "lightweightReceiver" hub to a connection and fans each server call out to registered
 * listeners. Jobs arrive only as id primitives, and every callback is forwarded unchanged, in
 * registration order.
 */
package com.torravan.common.signalR;

import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.hubs.HubConnection;

public class LightWeightReceiverHub extends RUHub implements HubListeners.LightWeightReceiverHubListeners {
    public static final String HUB_NAME = "lightweightReceiver";
    private List<HubListeners.LightWeightReceiverHubListeners> listeners;

    public LightWeightReceiverHub(HubConnection connection) {
        super(connection, HUB_NAME);
        // Registers this object's methods as handlers on the proxy, so server invocations for this
        // hub reach the overridden methods below by name.
        hubProxy.subscribe(this);
        // A copy-on-write list lets a listener register or unregister while a dispatch loop is
        // iterating, because each loop walks a fixed snapshot.
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void ping(JsonPrimitive jsonPrimitive) {
        for (HubListeners.LightWeightReceiverHubListeners listener : listeners)
            listener.ping(jsonPrimitive);
    }

    @Override
    public void removeJob(JsonPrimitive jobId) {
        for (HubListeners.LightWeightReceiverHubListeners listener : listeners)
            listener.removeJob(jobId);
    }

    @Override
    public void updateJob(JsonPrimitive jobId) {
        for (HubListeners.LightWeightReceiverHubListeners listener : listeners)
            listener.updateJob(jobId);
    }

    @Override
    public void listJob(JsonPrimitive jobId) {
        for (HubListeners.LightWeightReceiverHubListeners listener : listeners)
            listener.listJob(jobId);
    }

    @Override
    public void registerForHubListener(Object listener) {
        // Objects that do not implement this hub's listener interface are silently ignored, so one
        // object can be offered to every hub and is kept only by those whose events it handles.
        if (listener instanceof HubListeners.LightWeightReceiverHubListeners)
            listeners.add((HubListeners.LightWeightReceiverHubListeners) listener);
    }

    @Override
    public void removeConnectionListener(Object listener) {
        if (listener instanceof HubListeners.LightWeightReceiverHubListeners)
            listeners.remove((HubListeners.LightWeightReceiverHubListeners) listener);
    }

    @Override
    public void removeConnectionListener() {
        // Drops every listener; the hub itself stays subscribed, so later server calls are
        // received but forwarded to no one.
        listeners.clear();
    }
}
