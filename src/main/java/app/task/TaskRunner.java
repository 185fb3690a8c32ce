/*
 * Declares a runner that takes a value-producing task and returns an Object.
 */
package app.task;

public interface TaskRunner {

    public interface Task {
        Object get();
    }

    Object submit(Task task);
}
