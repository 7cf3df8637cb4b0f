/*
 * Wraps a cached thread pool, which makes threads as needed and reuses idle ones. Every thread is
 * named task-executor and is a daemon, so pending work does not keep the JVM from exiting.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's network and disk work on background threads.
 */
public class TaskExecutor {

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "task-executor");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
