/*
 * Base for every hub wrapper: it creates the named proxy on a shared connection and declares how
 * subclasses add and drop their typed listeners.
 */
package com.torravan.common.signalR;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

public abstract class RUHub {
    private String hubName;
    protected HubProxy hubProxy;

    public HubProxy getHubProxy() {
        return hubProxy;
    }

    public String getHubName(){
        return hubName;
    }

    public RUHub(HubConnection connection, String hubName) {
        this.hubName = hubName;
        // The name given here is what SignalRManager.getHub later matches against.
        hubProxy = connection.createHubProxy(hubName);
    }
    /**
     * Takes Object so a manager can pass any listener without knowing which hub type accepts it.
     */
    public abstract void registerForHubListener(Object listener);

    public abstract void removeConnectionListener(Object listener);

    public abstract void removeConnectionListener();

}
