/*
 * Binds the "taskHub" hub to a connection and forwards its new, update and remove task calls, each
 * carrying only a task id, to registered task listeners in registration order.
 */
package com.torravan.common.signalR;

import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.hubs.HubConnection;

public class TSTaskHub extends RUHub implements HubListeners.TaskHubListeners {
    public static final String HUB_NAME = "taskHub";
    /**
     * Created at declaration, after the super constructor sets up hubProxy and before subscribe,
     * so dispatch never meets an uninitialized list.
     */
    private List<HubListeners.TaskHubListeners> listeners = new CopyOnWriteArrayList<>();

    public TSTaskHub(HubConnection connection) {
        super(connection, HUB_NAME);
        // Registers this object's methods with the proxy so the server's newTask, updateTask and
        // removeTask calls land here.
        hubProxy.subscribe(this);
    }

    @Override
    public void registerForHubListener(Object listener) {
        // Objects not implementing the task listener interface are dropped silently.
        if (listener instanceof HubListeners.TaskHubListeners)
            listeners.add((HubListeners.TaskHubListeners) listener);
    }

    @Override
    public void removeConnectionListener(Object listener) {
        // Removes by equality; an object that is absent or was never accepted leaves the list
        // unchanged.
        if (listener instanceof HubListeners.TaskHubListeners)
            listeners.remove(listener);
    }

    @Override
    public void removeConnectionListener() {
        // Clears every task listener; SignalRManager.stop calls this on each hub during a forced
        // stop.
        listeners.clear();
    }

    @Override
    public void newTask(JsonPrimitive taskId) {
        // Events go to a snapshot of the listeners taken when the loop starts, in the order they
        // registered.
        for (HubListeners.TaskHubListeners listener : listeners)
            listener.newTask(taskId);
    }

    @Override
    public void updateTask(JsonPrimitive taskId) {
        for (HubListeners.TaskHubListeners listener : listeners)
            listener.updateTask(taskId);
    }

    @Override
    public void removeTask(JsonPrimitive taskId) {
        for (HubListeners.TaskHubListeners listener : listeners)
            listener.removeTask(taskId);
    }

}
