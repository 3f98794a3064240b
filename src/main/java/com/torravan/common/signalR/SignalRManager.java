/*
 * Holds one shared SignalR connection, built by connectWithHub from a server URL, access token and
 * a list of RUHub subclasses that are created reflectively, each with its own proxy. State changes
 * are relayed to SignalRManagerListener objects. Each drop to Disconnected schedules a new start
 * ten seconds later unless stop() has set forceStop. Callers look hubs up by name through getHub
 * to register their hub-specific listeners.
 */
package com.torravan.common.signalR;

import android.content.Context;

import com.torravan.common.utility.Log;
import com.torravan.common.webservice.url.ServerUrl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

public class SignalRManager {

    public static final String TAG = "ash_signalr";

    /**
     * Lazily created singleton; reset() stops it and clears this so the next getInstance builds a
     * fresh manager.
     */
    private static SignalRManager sharedInstance;
    private HubConnection connection;
    private ArrayList<SignalRManagerListener> listeners = new ArrayList<>();
    private ArrayList<RUHub> hubs;

    /**
     * Set by stop() to block automatic reconnects; cleared only in connectWithHub just before a
     * new start.
     */
    private boolean forceStop;

    public static SignalRManager getInstance() {
        return getInstance(false);
    }


    /**
     * Passing true replaces the shared instance with a new one even if one already exists.
     */
    public static SignalRManager getInstance(boolean isCleanRequire) {
        if (isCleanRequire || sharedInstance == null)
            sharedInstance = new SignalRManager();
        return sharedInstance;
    }

    public static void reset() {
        if (sharedInstance != null) {
            sharedInstance.stop();
            sharedInstance = null;
        }
    }

    /**
     * Order matters here: any old connection is stopped first, then the new connection, its state
     * callback and its hubs are built. Manager listeners are reset to the one passed in, and only
     * then is forceStop cleared and the start requested. Any exception is logged and leaves the
     * manager without a started connection.
     */
    public synchronized void connectWithHub(Context context, ServerUrl serverUrl, String accessToken, SignalRManagerListener listener, Class... hubList) {
        try {
            // stop() sets forceStop and nulls connection, so the old connection's Disconnected
            // event does not schedule a restart of it.
            if (connection != null)
                stop();
            connection = new HubConnection(serverUrl.getUrl(context), accessToken, true, new Logger() {
                @Override
                public void log(String s, LogLevel logLevel) {
                    // Library log output is discarded.
                }
            });
            connection.stateChanged(new StateChangedCallback() {
                @Override
                public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                    // Listener callbacks run on whatever thread the library reports state changes
                    // from, not necessarily the UI thread.
                    switch (newState) {
                        case Connecting:
                            for (SignalRManagerListener listener : listenersSnapshot())
                                listener.connecting();
                            Log.i(TAG, "Signal R Connecting !!!! ");
                            break;
                        case Connected:
                            for (SignalRManagerListener listener : listenersSnapshot())
                                listener.connected();
                            Log.i(TAG, "Signal R Connected !!!! ");
                            break;
                        case Reconnecting:
                            for (SignalRManagerListener listener : listenersSnapshot())
                                listener.reconnecting();
                            Log.e(TAG, "Signal R Reconnecting !!!! ");
                            break;
                        case Disconnected:
                            for (SignalRManagerListener listener : listenersSnapshot()) {
                                listener.disconnected();
                            }
                            Log.e(TAG, "Signal R Disconnected !!!! ");
                            // Every disconnect, including one the library gives up on, leads to a
                            // delayed retry as long as stop() has not been called.
                            reconnectRequest();
                            break;
                    }
                }
            });

            hubs = new ArrayList<>();
            for (int i = 0; i < hubList.length; i++) {
                RUHub hub = createHubProxy(connection, hubList[i]);
                Log.d(TAG, "Created Hub Proxy: " + hub);
                // Classes that could not be instantiated yield null and are skipped, so getHub
                // simply will not find them.
                if (hub != null)
                    hubs.add(hub);
            }
            // Drops listeners registered against an earlier connection, so after this call only
            // the listener passed in receives state events.
            removeConnectionListener();

            if (listener != null)
                registerForConnectionListener(listener);

            forceStop = false;
            establishConnection();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At connectWithHub(...) of SignalRManager class");
        }
    }

    /**
     * Requires a public constructor taking a HubConnection; for example, TSTaskHub.class produces
     * a TSTaskHub whose proxy is named "taskHub". Reflection failures are logged and give null.
     */
    private RUHub createHubProxy(HubConnection connection, Class clz) {
        try {
            Constructor constructor = clz.getConstructor(HubConnection.class);
            return (RUHub) constructor.newInstance(connection);
        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " createHubProxy(...) of SignalRManager");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " createHubProxy(...) of SignalRManager");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " createHubProxy(...) of SignalRManager");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " createHubProxy(...) of SignalRManager");
        }
        return null;
    }

    private synchronized void establishConnection() {
        // Rechecked at call time, so a timer that fires after stop() finds the flag set or the
        // connection null and does nothing.
        boolean isConExist = isConnectionExist();
        Log.i("ash_signalr", "SignalR Requesting for Establishing the Connection with status:" + isConExist);
        if (isConExist)
            connection.start();
    }

    private void reconnectRequest() {
        if (!forceStop) {
            Log.e("ash_signalr", "Signal R Register for reconnect !!!! ");
            // A new timer per disconnect. If a disconnect happens at time t and stop() runs at
            // t+5s, the retry at t+10s sees forceStop and skips the start.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    establishConnection();
                }
            }, 10000L);
        }
    }

    public boolean isConnectionExist() {
        return connection != null && !forceStop;
    }

    public ConnectionState getConnectionState() {
        // A null connection, such as after stop(), is reported as Disconnected rather than
        // failing.
        return connection == null ? ConnectionState.Disconnected : connection.getState();
    }

    public synchronized void stop() {
        // A second stop() finds forceStop already true and returns without touching the hubs or
        // the connection.
        boolean isConExist = isConnectionExist();
        Log.e(TAG, "Force Stop Called with connection status => " + isConExist);
        if (isConExist) {
            // Must be set before stopping the connection, or the Disconnected event it triggers
            // would schedule a reconnect.
            forceStop = true;
            // Hub listeners are cleared so no hub events reach callers once the connection is
            // being torn down.
            for (RUHub hub : hubs)
                hub.removeConnectionListener();
            tryStopConnection();
        }
    }

    private void tryStopConnection() {
        try {
            if (connection != null) {
                connection.stop();
                // Nulling the reference makes isConnectionExist false even if forceStop is later
                // cleared, until connectWithHub builds a new connection.
                connection = null;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At tryStopOperation() of SignalRManager");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At tryStopOperation() of SignalRManager");
        }
    }

    public void registerForConnectionListener(SignalRManagerListener connectionListener) {
        synchronized (listeners) {
            listeners.add(connectionListener);
        }
    }

    public void removeConnectionListener(SignalRManagerListener connectionListener) {
        synchronized (listeners) {
            listeners.remove(connectionListener);
        }
    }

    public void removeConnectionListener() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Callbacks iterate this copy outside the lock, so a listener may register or remove listeners
     * from inside its callback without disturbing the loop.
     */
    private ArrayList<SignalRManagerListener> listenersSnapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public interface SignalRManagerListener {
        public void disconnected();

        public void connected();

        public void connecting();

        public void reconnecting();


    }


    /**
     * Linear search by the name each hub was created with, such as "receiver" for ReceiverHub;
     * returns null when no hub of that name was created.
     */
    public RUHub getHub(String hubName) {
        RUHub hub = null;
        for (RUHub aHub : hubs) {
            if (aHub.getHubName().equals(hubName)) {
                hub = aHub;
                break;
            }
        }
        return hub;
    }
}
