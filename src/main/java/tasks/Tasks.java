/*
 * Starts work on an executor as a Task, and waits on a Task with its failure unwrapped, so callers
 * see the exception the work threw.
 */
package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> submit(Executor executor, Callable<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        executor.execute(() -> {
            try {
                future.complete(work.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return new Task<>(future);
    }

    /** Blocks until the task finished; its failure comes as an ExecutionException with the cause. */
    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Peels off the CompletionException layers that chained futures add; when there were
            // none, the original exception is rethrown unchanged.
            while (cause instanceof java.util.concurrent.CompletionException && cause.getCause() != null) {
                cause = cause.getCause();
            }
            throw cause == e.getCause() ? e : new ExecutionException(cause);
        }
    }
}
