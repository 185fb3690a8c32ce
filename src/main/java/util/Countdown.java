/*
 * Posts, delays and cancels runnables through one main-looper Handler per instance.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import app.tasks.TaskScheduler;

/**
 * Schedules on the main thread (the player's countdown and progress ticks).
 */
public class Countdown implements TaskScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Runnable task) {
        handler.post(task);
    }

    @Override
    public void postDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    @Override
    public void cancel(Runnable task) {
        // Removes every pending post of this runnable on this handler, delayed or not; a run
        // already in progress is not stopped.
        handler.removeCallbacks(task);
    }
}
