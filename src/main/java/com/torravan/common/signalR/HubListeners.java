/*
 * Groups the callback interfaces for each SignalR hub. The hub classes implement these to receive
 * server calls, and app code implements the same interface to be notified when a hub forwards
 * them.
 */
package com.torravan.common.signalR;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class HubListeners {
    public interface TaskHubListeners {
        void newTask(JsonPrimitive taskId);

        void updateTask(JsonPrimitive taskId);

        void removeTask(JsonPrimitive taskId);
    }

    public interface BundleHubListeners {
        void newTaskBundle(JsonPrimitive bundleId);

        void updateTaskBundle(JsonPrimitive bundleId);

        void removeTaskBundle(JsonPrimitive bundleId);
    }

    /**
     * Job events on this hub carry the whole job as a JSON object.
     */
    public interface RecieverHubListeners {
        void listJob(JsonObject job);

        void removeJob(JsonObject job);

        void updateJob(JsonObject job);

        void ping(JsonPrimitive jsonPrimitive);
    }

    /**
     * Same events as the receiver hub, but each carries only the job's id as a JSON primitive, so
     * listeners must fetch details themselves.
     */
    public interface LightWeightReceiverHubListeners {
        void listJob(JsonPrimitive jobId);

        void removeJob(JsonPrimitive jobId);

        void updateJob(JsonPrimitive jobId);

        void ping(JsonPrimitive jsonPrimitive);
    }
}
