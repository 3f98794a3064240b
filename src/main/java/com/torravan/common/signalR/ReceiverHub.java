/*
 * Binds the "receiver" hub to a connection and relays each server call to registered listeners.
 * Jobs arrive as full JSON objects and are passed on in registration order.
 */
package com.torravan.common.signalR;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.hubs.HubConnection;

public class ReceiverHub extends RUHub implements HubListeners.RecieverHubListeners {

    public static final String HUB_NAME = "receiver";
    private List<HubListeners.RecieverHubListeners> listeners;

    public ReceiverHub(HubConnection connection) {
        super(connection, HUB_NAME);
        // Subscribing this object wires the server's listJob, removeJob, updateJob and ping calls
        // to the methods below by name.
        hubProxy.subscribe(this);
        // Copy-on-write means a listener removed during a broadcast still receives that one event,
        // since the loop iterates the snapshot taken when it began.
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void ping(JsonPrimitive jsonPrimitive) {
        for (HubListeners.RecieverHubListeners listener : listeners)
            listener.ping(jsonPrimitive);
    }

    @Override
    public void removeJob(JsonObject job) {
        for (HubListeners.RecieverHubListeners listener : listeners)
            listener.removeJob(job);
    }

    @Override
    public void updateJob(JsonObject job) {
        for (HubListeners.RecieverHubListeners listener : listeners)
            listener.updateJob(job);
    }

    @Override
    public void listJob(JsonObject job) {
        for (HubListeners.RecieverHubListeners listener : listeners)
            listener.listJob(job);
    }

    @Override
    public void registerForHubListener(Object listener) {
        // Anything that is not a receiver listener is ignored without error.
        if (listener instanceof HubListeners.RecieverHubListeners)
            listeners.add((HubListeners.RecieverHubListeners) listener);
    }

    @Override
    public void removeConnectionListener(Object listener) {
        if (listener instanceof HubListeners.RecieverHubListeners)
            listeners.remove((HubListeners.RecieverHubListeners) listener);
    }

    @Override
    public void removeConnectionListener() {
        // Clears all listeners, which SignalRManager.stop relies on so old screens stop getting
        // job events after a forced stop.
        listeners.clear();
    }
}
