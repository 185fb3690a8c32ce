/*
 * Serves as both an Executor and a TaskScheduler over a single HandlerThread, so execute, post and
 * delayed posts all run one at a time on that thread.
 */
package app.common;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

import app.tasks.TaskScheduler;

/** One background thread with a Handler: work runs there in the order posted. */
public class BackgroundExecutor implements Executor, TaskScheduler {
    private final Handler handler;

    public BackgroundExecutor() {
        // The thread starts at construction and no method here quits it.
        HandlerThread thread = new HandlerThread("BackgroundExecutor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }

    @Override
    public void post(Runnable task) {
        handler.post(task);
    }

    @Override
    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    @Override
    public void cancel(Runnable task) {
        // removeCallbacks drops every pending posting of this same Runnable instance, delayed or
        // not; a task already running is not stopped.
        handler.removeCallbacks(task);
    }
}
