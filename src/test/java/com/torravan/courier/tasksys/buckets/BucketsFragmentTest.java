package com.torravan.courier.tasksys.buckets;

import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.TSRobot;
import com.torravan.courier.tasksys.TSModeTest;
import com.torravan.courier.tasksys.home.TSHomeActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The buckets of the courier's network, one tab each, from the server and, offline, from TaskSystem.sqlite. */
public class BucketsFragmentTest extends TSModeTest {

    @Test
    public void bucketsFromTheServerOneTabEachAndCached() {
        r.home();
        assertEquals(Arrays.asList("Queue", "To do", "Completed"), r.tabNames());
        host.waitFor("buckets in TaskSystem.sqlite", () -> r.rows("buckets", "bucket_id").keySet()
                .equals(new HashSet<>(Arrays.asList("bk-queue", "bk-todo", "bk-done"))));
        // The to-do bucket's bundles and their tasks are fetched and cached with it.
        host.waitFor("bundles and tasks cached", () -> r.rows("bundles", "bundle_id").containsKey("bn-2")
                && r.rows("tasks", "task_id").containsKey("t-4"));
        r.tab("Completed");
        r.waitShows("No completed missions yet.");
    }

    @Test
    public void offlineTheBucketsComeFromTheDatabase() throws Exception {
        r.home();
        host.waitFor("buckets cached", () -> r.rows("buckets", "bucket_id").size() == 3);
        host.waitFor("the queue's bundle cached", () -> r.rows("bundles", "bundle_id").containsKey("bn-1"));
        // The app's process ends and starts again with no network. Host.close() resets the task
        // context as a logout does, which empties the cache, so the files are kept as the process left them.
        File dir = host.app.getDatabasePath("TaskSystem.sqlite").getParentFile();
        Map<File, byte[]> kept = new HashMap<>();
        for (File f : dir.listFiles())
            kept.put(f, Files.readAllBytes(f.toPath()));
        r.close();
        for (Map.Entry<File, byte[]> e : kept.entrySet())
            Files.write(e.getKey().toPath(), e.getValue());
        host = new Host();
        r = new TSRobot(host);
        r.network(false);
        host.launch();
        host.waitForActivity(TSHomeActivity.class);
        host.waitFor("bucket tabs", () -> r.tabs() != null && r.tabs().getTabCount() > 0);
        assertEquals(Arrays.asList("Queue", "To do", "Completed"), r.tabNames());
        r.waitShows("B-1");
        assertTrue(r.texts().toString(), r.shows("B-1"));
    }
}
