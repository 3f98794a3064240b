// Stand-in for the SignalR Java client HubProxy: hands each event of its hub to the subscribed objects' public method of the same name.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

public class HubProxy {

    private static final Gson GSON = new Gson();

    private final String hubName;
    private final Logger logger;
    private final List<Object> handlers = new CopyOnWriteArrayList<>();

    HubProxy(String hubName, Logger logger) {
        this.hubName = hubName;
        this.logger = logger;
    }

    /**
     * Every public method of handler becomes an event handler; names match case-insensitively.
     */
    public void subscribe(Object handler) {
        handlers.add(handler);
    }

    /**
     * Calls the method named like the event whose parameter count matches, each argument
     * converted with Gson to its parameter type.
     */
    void dispatch(String event, JsonArray args) {
        int count = args == null ? 0 : args.size();
        for (Object handler : handlers) {
            for (Method method : handler.getClass().getMethods()) {
                if (method.getDeclaringClass() == Object.class || !method.getName().equalsIgnoreCase(event)
                        || method.getParameterTypes().length != count)
                    continue;
                try {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++)
                        values[i] = GSON.fromJson(args.get(i), types[i]);
                    method.invoke(handler, values);
                } catch (Exception e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    logger.log("Hub " + hubName + " event " + event + " failed: " + cause, LogLevel.Critical);
                }
                break;
            }
        }
    }
}
