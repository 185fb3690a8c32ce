package app.tasks;

/** Runs posted work on one thread, in order. */
public interface TaskScheduler {
    void post(Runnable task);

    void postDelayed(Runnable task, long delayMillis);

    void cancel(Runnable task);
}
