// Stand-in for the SignalR Java client HubConnection: long-polls the server's hub messages (protocol below) and reports state changes.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.StateChangedCallback;

/**
 * Protocol: GET {url}/signalr/poll?hubs=a,b&cursor=n&{queryString} answers
 * {"C":next cursor,"M":[{"H":hub,"M":event,"A":[args]}]}, held by the server up to about 25 s.
 * Cursor -1 means "from now": the server answers at once with the current cursor. The first answer
 * makes the state Connected. An IO error while Connected makes it Reconnecting and polls once more
 * after 2 s; any other failure, or a non-200 answer, makes it Disconnected and ends polling.
 */
public class HubConnection {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 40000;
    private static final long RECONNECT_DELAY = 2000L;

    private final String url;
    private final String queryString;
    private final Logger logger;
    private final Map<String, HubProxy> proxies = new LinkedHashMap<>();
    private StateChangedCallback stateCallback;
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private Thread pollThread;
    private HttpURLConnection request;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        this.url = useDefaultUrl ? url + "/signalr" : url;
        this.queryString = queryString;
        this.logger = logger;
    }

    /**
     * The library's createHubProxy throws an InvalidStateException once the connection has left
     * Disconnected; this stub creates or returns a proxy in any state, so hubs added while polling
     * join the hub list of the next poll request.
     */
    public synchronized HubProxy createHubProxy(String hubName) {
        String key = hubName.toLowerCase(Locale.ENGLISH);
        HubProxy proxy = proxies.get(key);
        if (proxy == null) {
            proxy = new HubProxy(hubName, logger);
            proxies.put(key, proxy);
        }
        return proxy;
    }

    public void stateChanged(StateChangedCallback callback) {
        stateCallback = callback;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Starts polling on a background thread; does nothing unless Disconnected.
     */
    public void start() {
        // Unlike the library's start(), which returns a SignalRFuture and negotiates a transport
        // with the server, this one returns nothing, and its only transport is the custom
        // long-poll endpoint described above, so callers cannot wait for or observe a failed
        // start.
        Thread thread;
        synchronized (this) {
            if (state != ConnectionState.Disconnected || pollThread != null)
                return;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, "SignalR-poll");
            pollThread = thread;
            state = ConnectionState.Connecting;
        }
        notifyState(ConnectionState.Disconnected, ConnectionState.Connecting);
        thread.start();
    }

    /**
     * Unlike the library, stop() here sends the server nothing; it only ends the pending request
     * and marks the state Disconnected.
     */
    public void stop() {
        HttpURLConnection pending;
        synchronized (this) {
            if (pollThread != null)
                pollThread.interrupt();
            pollThread = null;
            pending = request;
            request = null;
        }
        if (pending != null)
            pending.disconnect();
        setState(ConnectionState.Disconnected);
    }

    private void setState(ConnectionState newState) {
        ConnectionState oldState;
        synchronized (this) {
            oldState = state;
            if (oldState == newState)
                return;
            state = newState;
        }
        notifyState(oldState, newState);
    }

    private void notifyState(ConnectionState oldState, ConnectionState newState) {
        logger.log("State " + oldState + " -> " + newState, LogLevel.Information);
        StateChangedCallback callback = stateCallback;
        if (callback != null)
            callback.stateChanged(oldState, newState);
    }

    private synchronized boolean isCurrent() {
        return pollThread == Thread.currentThread();
    }

    private void poll() {
        long cursor = -1;
        while (isCurrent()) {
            try {
                JsonObject answer = fetch(cursor);
                if (!isCurrent())
                    return;
                cursor = answer.get("C").getAsLong();
                setState(ConnectionState.Connected);
                if (answer.has("M") && answer.get("M").isJsonArray()) {
                    for (JsonElement element : answer.getAsJsonArray("M")) {
                        JsonObject message = element.getAsJsonObject();
                        HubProxy proxy;
                        synchronized (this) {
                            proxy = proxies.get(message.get("H").getAsString().toLowerCase(Locale.ENGLISH));
                        }
                        if (proxy != null)
                            proxy.dispatch(message.get("M").getAsString(),
                                    message.has("A") ? message.getAsJsonArray("A") : null);
                    }
                }
            } catch (IOException e) {
                if (!isCurrent())
                    return;
                logger.log("Poll failed: " + e, LogLevel.Critical);
                if (state == ConnectionState.Connected && !(e instanceof HttpStatusException)) {
                    setState(ConnectionState.Reconnecting);
                    try {
                        Thread.sleep(RECONNECT_DELAY);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                } else {
                    endPolling();
                    return;
                }
            } catch (RuntimeException e) {
                logger.log("Bad poll answer: " + e, LogLevel.Critical);
                endPolling();
                return;
            }
        }
    }

    private void endPolling() {
        synchronized (this) {
            if (pollThread != Thread.currentThread())
                return;
            pollThread = null;
            request = null;
        }
        setState(ConnectionState.Disconnected);
    }

    private JsonObject fetch(long cursor) throws IOException {
        StringBuilder hubs = new StringBuilder();
        synchronized (this) {
            for (String name : proxies.keySet())
                hubs.append(hubs.length() == 0 ? "" : ",").append(name);
        }
        String address = url + "/poll?hubs=" + hubs + "&cursor=" + cursor
                + (queryString == null || queryString.isEmpty() ? "" : "&" + queryString);
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        synchronized (this) {
            if (pollThread != Thread.currentThread())
                throw new IOException("stopped");
            request = connection;
        }
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new HttpStatusException("HTTP " + code);
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }
}
