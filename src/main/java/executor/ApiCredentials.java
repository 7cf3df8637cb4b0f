/*
 * Each instance creates its own Handler on the main looper, so an instance can be made on any
 * thread and still deliver its tasks to the main thread.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands results back to the main thread: post() runs the task on the main looper.
 */
public class ApiCredentials {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable task) {
        handler.post(task);
    }
}
