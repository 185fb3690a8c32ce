package app.tasks;

/**
 * Runs tasks on the thread it stands for, now or after a delay; cancel drops a task not yet run.
 */
public interface TaskScheduler {
    void post(Runnable task);

    void postDelayed(Runnable task, long delayMs);

    /**
     * Finds the task by the Runnable that was posted.
     */
    void cancel(Runnable task);
}
